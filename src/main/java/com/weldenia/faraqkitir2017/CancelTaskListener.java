/*
 * On cancel of the info dialog, stops a running info task with interruption, clears the activity's
 * task and pending item, then removes dialog 3.
 */
package com.weldenia.faraqkitir2017;

import android.content.DialogInterface;

/**
 * A listener for stopping running task.
 */

final class CancelTaskListener implements DialogInterface.OnCancelListener {

    CancelTaskListener(Audio101009 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel (DialogInterface dialog) {
        // With no info task, cancelling does nothing.
        if (this.activity.infoTask != null) {
            this.activity.infoTask.cancel(true);
            Audio101009.clearMetadataTask(this.activity);
            Audio101009.clearPendingItem(this.activity);
            this.activity.removeDialog(MEDIA_INFO_DIALOG);
        }
    }

    final Audio101009 activity;
    private final static int MEDIA_INFO_DIALOG = 3;
}
