/*
 * Refreshes the Audio101004 seek bar and time label from the service position, and keeps
 * rescheduling itself while audio plays.
 */
package com.weldenia.faraqkitir2017;

final class ProgressUpdateRunnable2 implements Runnable {
    final Audio101004 activity;

    ProgressUpdateRunnable2(Audio101004 activity) {
        this.activity = activity;
    }

	@Override
	public final void run() {
		if (activity.service != null) {
            if (activity.seekBar != null) {
                int currentpos = activity.service.getPosition();
                // A position of -1 means the service has none. The label shows "0:00" and the bar
                // receives -1, which SeekBar clamps to its minimum.
                if (currentpos != -1) {
                    activity.seekBar.setProgress(currentpos);
                    activity.setCurrentTime(TimeFormatter.format(currentpos));

                } else {
                    activity.seekBar.setProgress(currentpos);
                    activity.setCurrentTime("0:00");
                }
                // The activity's progressUpdater is reposted every 1000 ms only while audio plays,
                // and the chain stops on pause or stop.
                if (activity.service.isPlaying()) activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
            }
        }
	}
}
