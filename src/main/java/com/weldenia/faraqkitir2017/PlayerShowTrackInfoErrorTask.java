/*
 * Removes dialog 3 and shows a long toast with the unable-to-get-track-info string. The track-info
 * fields are left unchanged.
 */
package com.weldenia.faraqkitir2017;

import android.widget.Toast;

final class PlayerShowTrackInfoErrorTask implements Runnable
{
    final Audio101003 audio;
    
    PlayerShowTrackInfoErrorTask(final Audio101003 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
