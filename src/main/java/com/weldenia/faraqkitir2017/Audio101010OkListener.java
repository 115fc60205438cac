package com.weldenia.faraqkitir2017;

import android.content.DialogInterface;

final class Audio101010OkListener
    implements android.content.DialogInterface.OnClickListener
{
    final Audio101010 audio;

    Audio101010OkListener(Audio101010 audio101010)
    {
        super();
        audio = audio101010;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // Cancel and OK both clear dialogShown, so either way of closing the dialog resets the
        // flag.
        audio.dialogShown = false;
    }
}
