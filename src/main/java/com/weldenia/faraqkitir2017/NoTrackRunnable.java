/*
 * A Runnable for Audio101007 that removes the progress dialog with id 3 and shows a long "unable
 * to get track info" toast.
 */
package com.weldenia.faraqkitir2017;

import android.widget.Toast;

/**
 * Audio101007 was asked for track info with no track: the progress dialog goes and a toast says
 * so.
 */
final class NoTrackRunnable implements Runnable {
    final Audio101007 activity;

    NoTrackRunnable(final Audio101007 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
