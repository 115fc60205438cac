/*
 * Runnable that moves the seek bar and time label to the service's playback position, and posts
 * positionUpdater again one second later while playback is running.
 */
package com.weldenia.faraqkitir2017;

final class ProgressUpdateTask implements Runnable
{
    final Audio101003 audio;
    
    ProgressUpdateTask(final Audio101003 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void run() {
        // Without a service nothing is updated or rescheduled.
        if (this.audio.audioService == null) {
            return;
        }
        if (this.audio.seekBar != null) {
            final int position = this.audio.audioService.getPosition();
            // A position of -1 still goes to the seek bar, but the label shows 0:00 instead of a
            // formatted time.
            if (position != -1) {
                this.audio.seekBar.setProgress(position);
                this.audio.setCurrentTime(Audio101003.formatTime(position));
            }
            else {
                this.audio.seekBar.setProgress(position);
                this.audio.setCurrentTime("0:00");
            }
            // When playback is not running no further update is posted, so the loop ends until
            // positionUpdater is posted again.
            if (this.audio.audioService.isPlaying()) {
                this.audio.seekBar.postDelayed(this.audio.positionUpdater, 1000L);
            }
        }
        else {
            Audio101003.isPositionLogEnabled();
        }
    }
}
