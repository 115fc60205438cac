/*
 * When its dialog is cancelled, stops the track info task that is in flight and drops the state it
 * was filling.
 */
package com.weldenia.faraqkitir2017;

import android.content.DialogInterface;

final class DialogCancelTaskListener implements DialogInterface.OnCancelListener
{
    final Audio101008 player;
    
    DialogCancelTaskListener(Audio101008 player)
    {
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // Does nothing if no task is running. Otherwise cancel(true) may interrupt the task's
        // thread, and then the pending item and dialog 3 are cleared.
        if (player.infoTask != null)
        {
            player.infoTask.cancel(true);
            player.infoTask = null;
            player.pendingTrackInfoItem = null;
            player.removeDialog(3);
        }
    }
}
