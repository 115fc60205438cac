/*
 * Clears Audio101008's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled, for example by the back key.
 */
package com.weldenia.faraqkitir2017;

import android.content.DialogInterface;

final class DialogCancelListenerA implements DialogInterface.OnCancelListener
{
    final Audio101008 player;
    
    DialogCancelListenerA(Audio101008 player)
    {
        this.player = player;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        player.showingTrackInfo = false;
    }
}
