/*
 * Switches from dialog 3 to dialog 2 for an item whose result is ready. It passes both to
 * setTrackInfo, scrolls the info back to the top and marks track info as shown.
 */
package com.weldenia.faraqkitir2017;

final class PlaybackStartRunnableA implements Runnable
{
    final Audio101008 player;
    final AudioItem item;
    final AudioResult callback;
    
    PlaybackStartRunnableA(Audio101008 player, AudioItem item, AudioResult callback)
    {
        this.player = player;
        this.item = item;
        this.callback = callback;
    }
    
    @Override
    public final void run()
    {
        player.removeDialog(3);
        player.setTrackInfo(item, callback);
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.showDialog(2);
        // Called after the dialog is requested, with the item's URI.
        player.hasNewHtml(item.getUri());
    }
}
