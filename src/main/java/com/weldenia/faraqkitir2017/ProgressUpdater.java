/*
 * Reposts itself every 1000 ms while the service reports playing, so the loop ends on its own once
 * playback stops. A position of -1 shows as 0:00, and nothing happens while the service or seek
 * bar is null.
 */
package com.weldenia.faraqkitir2017;

/**
 * Moves Audio101006's seek bar and elapsed time to the player's position, every second while it
 * plays.
 */
final class ProgressUpdater implements Runnable {
    final Audio101006 activity;

    ProgressUpdater(final Audio101006 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null && activity.seekBar != null) {
            int position = activity.audioService.getPosition();
            activity.seekBar.setProgress(position);
            activity.setCurrentTimeText(position != -1 ? Audio101006.formatTime(position) : "0:00");
            if (activity.audioService.isPlaying()) {
                // Reposts the activity's progressUpdater field, so removing that callback from the
                // seek bar stops the loop.
                activity.seekBar.postDelayed(activity.progressUpdater, 1000);
            }
        }
    }
}
