/*
 * Clears the activity's track-info showing flag when the info dialog is cancelled, so the flag
 * matches the dialog's state.
 */
package com.weldenia.faraqkitir2017;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio101004 activity;

    DialogCancelListener(final Audio101004 activity) {
        this.activity = activity;
    }

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
