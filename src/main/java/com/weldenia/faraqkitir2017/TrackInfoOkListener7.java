/*
 * Button handler for Audio101007's track-info dialog: it writes false into showingTrackInfo,
 * undoing the true that TrackInfoError7, TrackInfoFetchCallback and TrackInfoUpdater set before
 * showing dialog 2.
 */
package com.weldenia.faraqkitir2017;

import android.content.DialogInterface;

/**
 * Closing Audio101007's track-info dialog clears its showing flag.
 */
final class TrackInfoOkListener7 implements DialogInterface.OnClickListener {
    final Audio101007 activity;

    TrackInfoOkListener7(final Audio101007 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
