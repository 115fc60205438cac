/*
 * Reacts only to user drags, so the seek bar's own setProgress calls from SeekBarUpdater never
 * seek the service. The progress is treated as a position in milliseconds, as formatTime reads it.
 */
package com.weldenia.faraqkitir2017;

import android.widget.SeekBar;

/**
 * A drag on Audio101007's seek bar moves playback when the player plays this playlist; the time
 * label follows the thumb.
 */
final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio101007 activity;

    SeekListener(final Audio101007 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            // When the service plays something else, the seek is skipped but the label below still
            // follows the thumb.
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTime(Audio101007.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
