/*
 * Cancelling Audio101005's progress dialog with id 3 cancels its metadata task. It clears that
 * task and the pending item through the activity's static helpers and removes the dialog.
 */
package com.weldenia.faraqkitir2017;

import android.content.DialogInterface;

/**
 * Cancelling Audio101005's "getting track info" dialog stops the fetch.
 */
final class GettingTrackInfoCancelListener5 implements DialogInterface.OnCancelListener {
    final Audio101005 activity;

    GettingTrackInfoCancelListener5(final Audio101005 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // A cancel that arrives with no task set changes nothing.
        if (activity.metadataTask != null) {
            activity.metadataTask.cancel(true);
            Audio101005.clearMetadataTask(activity);
            Audio101005.clearPendingItem(activity);
            activity.removeDialog(3);
        }
    }
}
