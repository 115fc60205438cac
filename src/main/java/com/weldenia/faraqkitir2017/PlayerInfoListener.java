/*
 * Receives the track info for one item and fills Audio101008's track info fields from it. It then
 * closes dialog 3, clears the pending task state and shows dialog 2.
 */
package com.weldenia.faraqkitir2017;

final class PlayerInfoListener implements TrackInfoListener
{
    final Audio101008 player;
    final AudioItem item;
    
    PlayerInfoListener(Audio101008 player, AudioItem item)
    {
        this.player = player;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo2 info)
    {
        player.removeDialog(3);
        player.pendingTrackInfoItem = null;
        player.trackInfoTitle = item.getTitle();
        // A null info still opens the dialog. Artist, album and year become empty strings, while
        // the title and description always come from the item.
        if (info != null)
        {
            player.trackInfoArtist = info.getArtist();
            player.trackInfoAlbum = info.getAlbum();
            player.trackInfoYear = info.getYear();
        }
        else
        {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }

        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        // Clearing infoTask means a later cancel from DialogCancelTaskListener finds nothing to
        // stop.
        player.infoTask = null;
        player.showDialog(2);
    }
}
