/*
 * Closes dialog 3 on Audio101008 and shows a long toast saying the track info could not be loaded.
 */
package com.weldenia.faraqkitir2017;

import android.widget.Toast;

final class TrackInfoErrorRunnable3 implements Runnable
{
    final Audio101008 player;
    
    TrackInfoErrorRunnable3(Audio101008 player)
    {
        this.player = player;
    }
    
    @Override
    public final void run()
    {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
