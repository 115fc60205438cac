/*
 * Removes dialog 3 from Audio101009 and shows a long toast with the unable_to_get_track_info
 * string.
 */
package com.weldenia.faraqkitir2017;

import android.widget.Toast;

final class TrackInfoErrorRunnable4 implements Runnable {

    TrackInfoErrorRunnable4 (Audio101009 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(MEDIA_INFO_DIALOG);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio101009 activity;
    private final static int MEDIA_INFO_DIALOG = 3;
}
