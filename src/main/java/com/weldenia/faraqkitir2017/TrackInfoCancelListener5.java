/*
 * Only a cancel, as from the back key or a touch outside, clears showingTrackInfo; a dismiss that
 * is not a cancel leaves the flag as it is.
 */
package com.weldenia.faraqkitir2017;

import android.content.DialogInterface;

/**
 * Closing Audio101005's track-info dialog clears its showing flag.
 */
final class TrackInfoCancelListener5 implements DialogInterface.OnCancelListener {
    final Audio101005 activity;

    TrackInfoCancelListener5(final Audio101005 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
