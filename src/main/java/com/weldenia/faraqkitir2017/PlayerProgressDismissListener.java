/*
 * Clears the player screen's showingTrackInfo flag on a dialog button click, whichever button
 * index is passed.
 */
package com.weldenia.faraqkitir2017;

import android.content.DialogInterface;

final class PlayerProgressDismissListener implements DialogInterface.OnClickListener
{
    final Audio101003 audio;
    
    PlayerProgressDismissListener(final Audio101003 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        this.audio.showingTrackInfo = false;
    }
}
