package com.weldenia.faraqkitir2017;

import android.content.DialogInterface;

/**
 * Closing Audio101003's track-info dialog clears its showing flag.
 */
final class TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Audio101003 activity;

    TrackInfoOkListener(final Audio101003 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
