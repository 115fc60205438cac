package com.weldenia.faraqkitir2017;

import android.content.DialogInterface;

final class Audio101010CancelListener
    implements android.content.DialogInterface.OnCancelListener
{
    final Audio101010 audio;

    Audio101010CancelListener(Audio101010 audio101010)
    {
        super();
        audio = audio101010;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        // Cancel and OK both clear dialogShown, so either way of closing the dialog resets the
        // flag.
        audio.dialogShown = false;
    }
}
