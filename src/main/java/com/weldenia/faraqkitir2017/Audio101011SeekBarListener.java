package com.weldenia.faraqkitir2017;

import android.widget.SeekBar;

final class Audio101011SeekBarListener
        implements android.widget.SeekBar.OnSeekBarChangeListener
{
    final Audio101011 audio;

        Audio101011SeekBarListener(Audio101011 audio101011)
    {
        super();
        audio = audio101011;
    }

    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        // flag is fromUser, so programmatic progress updates never seek.
        if(flag && audio.audioService != null)
        {
            // The time label follows the drag even when the service is playing a different
            // playlist.
            if(audio.isPlayingCurrentPlaylist())
                audio.audioService.seekTo(i);
            audio.setCurrentTime(TimeFormatter.format(i));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
