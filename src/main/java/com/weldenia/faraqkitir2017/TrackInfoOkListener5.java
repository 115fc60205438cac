/*
 * Button handler for Audio101005's track-info dialog: it writes false into showingTrackInfo,
 * undoing the true that TrackInfoErrorPoster and TrackInfoLoadCallback set before showing dialog
 * 2.
 */
package com.weldenia.faraqkitir2017;

import android.content.DialogInterface;

/**
 * Closing Audio101005's track-info dialog clears its showing flag.
 */
final class TrackInfoOkListener5 implements DialogInterface.OnClickListener {
    final Audio101005 activity;

    TrackInfoOkListener5(final Audio101005 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
