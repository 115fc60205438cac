/*
 * Cancel handler for Audio101007's track-info dialog: it writes false into the activity's shared
 * showingTrackInfo field, undoing the true that TrackInfoError7, TrackInfoFetchCallback and
 * TrackInfoUpdater set before showing it.
 */
package com.weldenia.faraqkitir2017;

import android.content.DialogInterface;

/**
 * Closing Audio101007's track-info dialog clears its showing flag.
 */
final class TrackInfoCancelListener7 implements DialogInterface.OnCancelListener {
    final Audio101007 activity;

    TrackInfoCancelListener7(final Audio101007 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
