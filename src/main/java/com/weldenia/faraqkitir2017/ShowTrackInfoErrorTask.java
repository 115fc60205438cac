/*
 * Removes dialog 3 from the Audio101002 screen and shows a long toast with the
 * unable-to-get-track-info string.
 */
package com.weldenia.faraqkitir2017;

import android.widget.Toast;

final class ShowTrackInfoErrorTask implements Runnable
{
    final Audio101002 audio;
    
    ShowTrackInfoErrorTask(final Audio101002 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
