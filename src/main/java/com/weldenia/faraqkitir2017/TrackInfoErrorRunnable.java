/*
 * When track info cannot be fetched, removes dialog 3 and shows a long toast with the failure
 * message.
 */
package com.weldenia.faraqkitir2017;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Audio101004 activity;

    TrackInfoErrorRunnable(Audio101004 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
