/*
 * Clears the player screen's showingTrackInfo flag when its dialog is cancelled; the show tasks
 * set it before showing dialog 2.
 */
package com.weldenia.faraqkitir2017;

import android.content.DialogInterface;

final class PlayerProgressCancelListener implements DialogInterface.OnCancelListener
{
    final Audio101003 audio;
    
    PlayerProgressCancelListener(final Audio101003 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.audio.showingTrackInfo = false;
    }
}
