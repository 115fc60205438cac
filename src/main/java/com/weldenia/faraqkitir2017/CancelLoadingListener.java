/*
 * When the dialog is cancelled, calls cancel(true) on the Audio101002 screen's metadata task,
 * clears its task and pending-item references, and removes dialog 3. With no task set, it does
 * nothing.
 */
package com.weldenia.faraqkitir2017;

import android.content.DialogInterface;

final class CancelLoadingListener implements DialogInterface.OnCancelListener
{
    final Audio101002 audio;
    
    CancelLoadingListener(final Audio101002 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        if (this.audio.infoTask != null) {
            this.audio.infoTask.cancel(true);
            Audio101002.clearMetadataTask(this.audio);
            Audio101002.clearPendingItem(this.audio);
            this.audio.removeDialog(3);
        }
    }
}
