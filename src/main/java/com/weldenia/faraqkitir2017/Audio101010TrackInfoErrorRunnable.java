package com.weldenia.faraqkitir2017;

import android.widget.Toast;

final class Audio101010TrackInfoErrorRunnable
    implements Runnable
{
    final Audio101010 audio;

    Audio101010TrackInfoErrorRunnable(Audio101010 audio)
    {
        this.audio = audio;
    }

    public final void run()
    {
        audio.removeDialog(3);
        // Dialog 3 is removed first so it does not stay open behind the message.
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
