package com.weldenia.faraqkitir2017;

import android.content.DialogInterface;

final class Audio101012OkListener
    implements android.content.DialogInterface.OnClickListener
{
    final Audio101012 audio;

    Audio101012OkListener(Audio101012 audio101012)
    {
        super();
        audio = audio101012;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // Cancel and OK both clear dialogShown, so either way of closing the dialog resets the
        // flag.
        audio.dialogShown = false;
    }
}
