/*
 * Reposts itself every 1000 ms while the service reports playing, so the loop ends on its own once
 * playback stops. A position of -1 shows as 0:00, and nothing happens while the service or seek
 * bar is null.
 */
package com.weldenia.faraqkitir2017;

/**
 * Moves Audio101007's seek bar and elapsed time to the player's position, every second while it
 * plays.
 */
final class SeekBarUpdater implements Runnable {
    final Audio101007 activity;

    SeekBarUpdater(final Audio101007 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null && activity.seekBar != null) {
            int position = activity.audioService.getPosition();
            activity.seekBar.setProgress(position);
            activity.setCurrentTime(position != -1 ? Audio101007.formatTime(position) : "0:00");
            if (activity.audioService.isPlaying()) {
                // Reposts the activity's seekUpdater field, so removing that callback from the
                // seek bar stops the loop.
                activity.seekBar.postDelayed(activity.seekUpdater, 1000);
            }
        }
    }
}
