/*
 * Cancel handler for Audio101006's track-info dialog: it writes false into the activity's shared
 * showingTrackInfo field, undoing the true that TrackInfoError and TrackInfoReady set just before
 * they show the dialog.
 */
package com.weldenia.faraqkitir2017;

import android.content.DialogInterface;

/**
 * Closing Audio101006's track-info dialog clears its showing flag.
 */
final class TrackInfoCancelListener6 implements DialogInterface.OnCancelListener {
    final Audio101006 activity;

    TrackInfoCancelListener6(final Audio101006 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
