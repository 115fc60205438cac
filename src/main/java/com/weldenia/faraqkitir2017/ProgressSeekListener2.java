/*
 * Seeks playback when the user drags the Audio101004 seek bar.
 */
package com.weldenia.faraqkitir2017;

import android.widget.SeekBar;

final class ProgressSeekListener2 implements SeekBar.OnSeekBarChangeListener {
    final Audio101004 activity;

    ProgressSeekListener2(Audio101004 activity) {
        this.activity = activity;
    }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The updater's setProgress calls arrive with fromUser false and are ignored. A user drag
		// seeks only while the playlist is playing, but it always updates the label.
		if (fromUser && activity.service != null) {
			if (activity.isPlayingPlaylist()) activity.service.seekTo(progress);
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
