package com.weldenia.faraqkitir2017;

import android.content.DialogInterface;

final class Audio101012CancelListener
    implements android.content.DialogInterface.OnCancelListener
{
    final Audio101012 audio;

    Audio101012CancelListener(Audio101012 audio101012)
    {
        super();
        audio = audio101012;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        // Cancel and OK both clear dialogShown, so either way of closing the dialog resets the
        // flag.
        audio.dialogShown = false;
    }
}
