package com.weldenia.faraqkitir2017;

/**
 * Shows dialog 2 with only the item's title and uri; the other fields are emptied.
 */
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
        // Drops dialog 3 and the pending info task before showing the basic info.
        player.removeDialog(3);
        Audio101008.resetInfoTask(player);
        Audio101008.clearTrackInfoFields(player);
        player.trackInfoTitle = item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoPath = item.getUri();
        Audio101008.prepareTrackInfoDialog(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
