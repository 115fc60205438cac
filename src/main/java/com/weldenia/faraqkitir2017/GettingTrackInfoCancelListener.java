/*
 * Cancelling Audio101006's progress dialog with id 3 cancels the running load task, forgets it and
 * its pending item, and removes the dialog so it is built afresh next time.
 */
package com.weldenia.faraqkitir2017;

import android.content.DialogInterface;

/**
 * Cancelling Audio101006's "getting track info" dialog stops the fetch.
 */
final class GettingTrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio101006 activity;

    GettingTrackInfoCancelListener(final Audio101006 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // A cancel that arrives with no task set changes nothing.
        if (activity.loadTask != null) {
            activity.loadTask.cancel(true);
            activity.loadTask = null;
            activity.pendingItem = null;
            activity.removeDialog(3);
        }
    }
}
