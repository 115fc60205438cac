/*
 * On any button click, with which ignored, clears Audio101008's showingTrackInfo flag so the track
 * info is no longer treated as shown.
 */
package com.weldenia.faraqkitir2017;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener
{
    final Audio101008 player;
    
    DialogClickListener2(Audio101008 player)
    {
        this.player = player;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        player.showingTrackInfo = false;
    }
}
