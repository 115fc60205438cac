/*
 * Turns user drags of the seek bar into seeks. The player only seeks when it plays this screen's
 * playlist, while the label shows the dragged time through Audio101012.formatTime either way.
 */
package com.weldenia.faraqkitir2017;

import android.widget.SeekBar;

final class Audio101012SeekBarListener
        implements android.widget.SeekBar.OnSeekBarChangeListener
{
    final Audio101012 audio;

        Audio101012SeekBarListener(Audio101012 audio)
    {
        this.audio = audio;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Programmatic progress updates never seek.
        if(fromUser && audio.audioService != null)
        {
            if(audio.isPlayingCurrentPlaylist())
                audio.audioService.seekTo(progress);
            audio.setCurrentTime(Audio101012.formatTime(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
