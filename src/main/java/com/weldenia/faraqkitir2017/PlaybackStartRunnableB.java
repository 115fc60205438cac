/*
 * Replaces dialog 3 with dialog 2 for an item and its result. It posts the track info, resets the
 * saved scroll and sets infoDialogShown before showing the dialog.
 */
package com.weldenia.faraqkitir2017;

final class PlaybackStartRunnableB implements Runnable
{
    final Audio101009 player;
    final AudioItem item;
    final AudioResult callback;
    
    PlaybackStartRunnableB(Audio101009 player, AudioItem item, AudioResult callback)
    {
        this.player = player;
        this.item = item;
        this.callback = callback;
    }
    
    @Override
    public final void run()
    {
        player.removeDialog(3);
        Audio101009.postTrackInfo(player, item, callback);
        Audio101009.resetTrackInfoScroll(player);
        player.infoDialogShown = true;
        player.showDialog(2);
        // The info load for the item's URI starts only after showDialog(2) has been requested.
        Audio101009.startTrackInfoLoad(player, item.getUri());
    }
}
