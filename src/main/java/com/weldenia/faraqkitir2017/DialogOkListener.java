package com.weldenia.faraqkitir2017;

import android.content.DialogInterface;

/**
 * A listener for standard OK button clicking in dialog.
 */

final class DialogOkListener implements DialogInterface.OnClickListener {

    DialogOkListener(Audio101009 activity) {
        this.activity = activity;
    }

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		// Clears the flag so the info dialog is not treated as still open.
		this.activity.infoDialogShown = false;
	}

    final Audio101009 activity;
}
