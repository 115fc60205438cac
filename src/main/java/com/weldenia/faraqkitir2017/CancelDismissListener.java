package com.weldenia.faraqkitir2017;

import android.content.DialogInterface;

/**
 * Clears the dialog flag when the dialog is cancelled.
 */

final class CancelDismissListener implements DialogInterface.OnCancelListener {

    CancelDismissListener(Audio101009 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
		// A back press or outside touch clears the flag just as the OK button does.
		this.activity.infoDialogShown = false;
	} 

    final Audio101009 activity;
}
