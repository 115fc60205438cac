/*
 * When a pending dialog is cancelled, stops the activity's running track-info task and clears its
 * state.
 */
package com.weldenia.faraqkitir2017;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements DialogInterface.OnCancelListener {
    final Audio101004 activity;

    CancelTaskDialogListener(Audio101004 activity) {
        this.activity = activity;
    }

	@Override
	public final void onCancel(DialogInterface dialog) {
		// This acts only while a task is pending. cancel(true) may interrupt the worker, and the
		// task, the pending item and dialog 3 are then all cleared.
		if (activity.infoTask != null) {
			activity.infoTask.cancel(true);
			activity.infoTask = null;
			activity.pendingItem = null;
            activity.removeDialog(3);
        }
	}
}
