/*
 * Shows the track info dialog for an item that has no loaded details. It clears the pending task
 * state, fills the fields from the item alone and opens dialog 2 scrolled to the top.
 */
package com.weldenia.faraqkitir2017;

final class TrackInfoUpdateRunnable implements Runnable
{
    final Audio101008 player;
    final AudioItem item;
    
    TrackInfoUpdateRunnable(Audio101008 player, AudioItem item)
    {
        this.player = player;
        this.item = item;
    }
    
    @Override
    public final void run()
    {
        player.removeDialog(3);
        player.pendingTrackInfoItem = null;
        player.infoTask = null;
        player.trackInfoTitle = item.getTitle();
        // Artist, album, year and shoutcast are blanked, so nothing from an earlier item carries
        // over.
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
