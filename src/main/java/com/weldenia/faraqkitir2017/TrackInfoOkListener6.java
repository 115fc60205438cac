/*
 * Button handler for Audio101006's track-info dialog: it writes false into showingTrackInfo,
 * undoing the true that TrackInfoError and TrackInfoReady set before showing dialog 2.
 */
package com.weldenia.faraqkitir2017;

import android.content.DialogInterface;

/**
 * Closing Audio101006's track-info dialog clears its showing flag.
 */
final class TrackInfoOkListener6 implements DialogInterface.OnClickListener {
    final Audio101006 activity;

    TrackInfoOkListener6(final Audio101006 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
