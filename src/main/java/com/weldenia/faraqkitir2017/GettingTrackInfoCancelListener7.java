/*
 * Cancelling Audio101007's progress dialog with id 3 cancels its current task. It clears that task
 * and the pending item through the activity's static helpers and removes the dialog.
 */
package com.weldenia.faraqkitir2017;

import android.content.DialogInterface;

/**
 * Cancelling Audio101007's "getting track info" dialog stops the fetch.
 */
final class GettingTrackInfoCancelListener7 implements DialogInterface.OnCancelListener {
    final Audio101007 activity;

    GettingTrackInfoCancelListener7(final Audio101007 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // A cancel that arrives with no task set changes nothing.
        if (activity.currentTask != null) {
            activity.currentTask.cancel(true);
            Audio101007.clearCurrentTask(activity);
            Audio101007.clearPendingItem(activity);
            activity.removeDialog(3);
        }
    }
}
