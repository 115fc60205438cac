/*
 * Applies user drags to the audio service: when a service exists, it seeks only if the activity
 * reports the track seekable, and the time label follows the thumb either way.
 */
package com.weldenia.faraqkitir2017;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        SeekBarListener (Audio101010 activity) {
            this.activity = activity;
        }

		@Override
		public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Programmatic setProgress calls arrive with fromUser false and are ignored.
			if (fromUser) {
				if (this.activity.audioService != null) {
					if (this.activity.isSeekable()) {
						this.activity.audioService.seekTo(progress);
					}
					this.activity.setTimeText(Audio101010.formatTime(progress));
				}
			}
		}

		@Override
		public final void onStartTrackingTouch(SeekBar seekBar) { }

		@Override
		public final void onStopTrackingTouch(SeekBar seekBar) { }

    final Audio101010 activity;
}
