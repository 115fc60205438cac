/*
 * Clears the Audio101002 screen's showingTrackInfo flag when its dialog is cancelled, undoing what
 * the show tasks set.
 */
package com.weldenia.faraqkitir2017;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener
{
    final Audio101002 audio;
    
    ProgressCancelListener(final Audio101002 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.audio.showingTrackInfo = false;
    }
}
