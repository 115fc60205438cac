/*
 * Copies the service's playback position to the seek bar and time label, and while playback
 * continues it reposts the activity's progressUpdater on the seek bar every 1000 ms.
 */
package com.weldenia.faraqkitir2017;

final class ProgressUpdateRunnable3 implements Runnable {

    ProgressUpdateRunnable3 (Audio101010 activity) {
        this.activity = activity;
    }

    @Override
    public final void run () {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int audioPos = this.activity.audioService.getPosition();
                // A position of -1 is still written to the seek bar as it is, but the label shows
                // 0:00.
                if (audioPos != -1) {
					this.activity.seekBar.setProgress(audioPos);
					this.activity.setTimeText(Audio101010.formatTime(audioPos));
                } else {
					this.activity.seekBar.setProgress(audioPos);
					this.activity.setTimeText("0:00");
				}
				if (this.activity.audioService.isPlaying()) {
					this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000);
				}
            } else {
				Audio101010.isPositionLogEnabled();
			}
		}
	}

    final Audio101010 activity;
}
