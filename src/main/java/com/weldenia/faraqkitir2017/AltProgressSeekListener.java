/*
 * Seeks playback when the user drags the Audio101005 seek bar.
 */
package com.weldenia.faraqkitir2017;

import android.widget.SeekBar;

final class AltProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio101005 activity;

    AltProgressSeekListener(final Audio101005 activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Only user drags are acted on. The periodic updater calls setProgress, which reports
        // fromUser as false, so its updates never cause a seek.
        if (fromUser && activity.audioService != null) {
            // The service seeks only while the playlist is playing, but the time label follows the
            // thumb in either case; progress uses the same units as getPosition.
            if (activity.isPlayingPlaylist()) activity.audioService.seekTo(progress);
            activity.setCurrentTime(Audio101005.formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
