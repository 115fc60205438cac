package com.weldenia.faraqkitir2017;

import android.content.DialogInterface;

final class Audio101011CancelListener
    implements android.content.DialogInterface.OnCancelListener
{
    final Audio101011 audio;

    Audio101011CancelListener(Audio101011 audio)
    {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog)
    {
        // Cancel and OK both clear showingTrackInfo, so either way of closing the dialog resets the
        // flag.
        audio.showingTrackInfo = false;
    }
}
