package com.weldenia.faraqkitir2017;

import android.content.DialogInterface;

final class Audio101011OkListener
    implements android.content.DialogInterface.OnClickListener
{
    final Audio101011 audio;

    Audio101011OkListener(Audio101011 audio101011)
    {
        super();
        audio = audio101011;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // Cancel and OK both clear dialogShown, so either way of closing the dialog resets the
        // flag.
        audio.showingTrackInfo = false;
    }
}
