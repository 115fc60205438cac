package com.weldenia.faraqkitir2017;

import android.content.DialogInterface;

final class Audio101011CancelListener
    implements android.content.DialogInterface.OnCancelListener
{
    final Audio101011 audio;

    Audio101011CancelListener(Audio101011 audio101011)
    {
        super();
        audio = audio101011;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        // Cancel and OK both clear dialogShown, so either way of closing the dialog resets the
        // flag.
        audio.showingTrackInfo = false;
    }
}
