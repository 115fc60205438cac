/*
 * Refreshes the Audio101005 seek bar and time label from the service position, and keeps
 * rescheduling itself while audio plays.
 */
package com.weldenia.faraqkitir2017;

final class AltProgressUpdateRunnable implements Runnable {
    final Audio101005 activity;

    AltProgressUpdateRunnable(final Audio101005 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int currentpos = activity.audioService.getPosition();
                // A position of -1 means the service has none. The label shows "0:00" and the bar
                // receives -1, which SeekBar clamps to its minimum.
                if (currentpos != -1) {
                    activity.seekBar.setProgress(currentpos);
                    activity.setCurrentTime(Audio101005.formatTime(currentpos));

                } else {
                    activity.seekBar.setProgress(currentpos);
                    activity.setCurrentTime("0:00");
                }
                // The activity's positionUpdater is reposted after 1000 ms only while playing.
                // Once playback pauses or stops the chain ends, and something else must post it
                // again.
                if (activity.audioService.isPlaying()) activity.seekBar.postDelayed(activity.positionUpdater, 1000L);
            }
        }
    }
}
