/*
 * On dialog cancel, calls cancel(true) on the Audio101003 screen's metadata task, clears the task
 * and pending-item references, and removes dialog 3. If infoTask is null, nothing happens.
 */
package com.weldenia.faraqkitir2017;

import android.content.DialogInterface;

final class PlayerCancelLoadingListener implements DialogInterface.OnCancelListener
{
    final Audio101003 audio;
    
    PlayerCancelLoadingListener(final Audio101003 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        if (this.audio.infoTask != null) {
            this.audio.infoTask.cancel(true);
            Audio101003.clearMetadataTask(this.audio);
            Audio101003.clearPendingItem(this.audio);
            this.audio.removeDialog(3);
        }
    }
}
