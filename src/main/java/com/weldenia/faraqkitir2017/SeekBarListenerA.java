package com.weldenia.faraqkitir2017;

import android.widget.SeekBar;

/**
 * Acts only on user drags of Audio101008's seek bar. The service seeks only while a playlist is
 * playing, but the time label follows the thumb either way.
 */
final class SeekBarListenerA implements SeekBar.OnSeekBarChangeListener
{
    final Audio101008 player;

    SeekBarListenerA(Audio101008 player)
    {
        this.player = player;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if (fromUser && player.audioService != null)
        {
            // Without a playing playlist, the drag changes the label but not the service position.
            if (player.isPlayingPlaylist())
            {
                player.audioService.seekTo(progress);
            }
            player.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
