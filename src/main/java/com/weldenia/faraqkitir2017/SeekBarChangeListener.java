/*
 * Turns user drags on the seek bar into seeks and time-label updates. Progress set from code
 * arrives with fromUser false and is ignored.
 */
package com.weldenia.faraqkitir2017;

import android.widget.SeekBar;

final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener
{
    final Audio101003 audio;
    
    SeekBarChangeListener(final Audio101003 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        if (fromUser && this.audio.audioService != null) {
            // The label follows the drag whatever is playing, but the service seeks only when this
            // screen's playlist is the one playing.
            if (this.audio.isPlayingThisPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }
            this.audio.setCurrentTime(Audio101003.formatTime(progress));
        }
    }
    
    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }
    
    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
