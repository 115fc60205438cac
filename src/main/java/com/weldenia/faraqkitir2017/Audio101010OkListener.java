package com.weldenia.faraqkitir2017;

import android.content.DialogInterface;

final class Audio101010OkListener
    implements android.content.DialogInterface.OnClickListener
{
    final Audio101010 audio;

    Audio101010OkListener(Audio101010 audio)
    {
        this.audio = audio;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        // Cancel and OK both clear showingTrackInfo, so either way of closing the dialog resets the
        // flag.
        audio.dialogShown = false;
    }
}
