/*
 * Reacts only to user drags, so the seek bar's own setProgress calls from the progress updater
 * never seek the service. The progress is treated as a position in milliseconds, as formatTime
 * reads it.
 */
package com.weldenia.faraqkitir2017;

import android.widget.SeekBar;

/**
 * A drag on Audio101006's seek bar moves playback when the player plays this playlist; the time
 * label follows the thumb.
 */
final class SeekBarListener6 implements SeekBar.OnSeekBarChangeListener {
    final Audio101006 activity;

    SeekBarListener6(final Audio101006 activity) {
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
            activity.setCurrentTimeText(Audio101006.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
