package com.weldenia.faraqkitir2017;

import android.content.DialogInterface;

/**
 * Closing Audio101003's track-info dialog clears its showing flag.
 */
final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio101003 activity;

    TrackInfoCancelListener(final Audio101003 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
