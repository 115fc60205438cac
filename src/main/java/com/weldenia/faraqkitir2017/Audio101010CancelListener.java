package com.weldenia.faraqkitir2017;

import android.content.DialogInterface;

final class Audio101010CancelListener
    implements android.content.DialogInterface.OnCancelListener
{
    final Audio101010 audio;

    Audio101010CancelListener(Audio101010 audio)
    {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog)
    {
        // Cancel and OK both clear showingTrackInfo, so either way of closing the dialog resets the
        // flag.
        audio.dialogShown = false;
    }
}
