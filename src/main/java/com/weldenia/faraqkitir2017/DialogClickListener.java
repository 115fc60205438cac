/*
 * Clears the activity's track-info showing flag when a button on the info dialog is clicked, as
 * the dialog then closes.
 */
package com.weldenia.faraqkitir2017;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Audio101004 activity;

    DialogClickListener(final Audio101004 activity) {
        this.activity = activity;
    }

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
