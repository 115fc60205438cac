/*
 * Lets the user scrub playback with a SeekBar. Only changes made by the user act: the service
 * seeks when audio.canSeek() allows it, and the time text is updated either way. Nothing happens
 * while no audio service is set.
 */
package com.weldenia.faraqkitir2017;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

    final Audio101002 audio;

    ProgressSeekListener(final Audio101002 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Update the time display as the user moves the seek bar:
        if (fromUser) {
            if (audio.audioService != null) {
                if (audio.canSeek()) {
                    audio.audioService.seekTo(progress);
                }

                audio.setTimeText(Audio101002.formatTime(progress));
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
