/*
 * Runnable that shows dialog 2 with only what the item itself carries: title and description come
 * from the item. Before that it removes dialog 3 and clears the pending item and metadata task.
 */
package com.weldenia.faraqkitir2017;

final class PlayerShowTrackInfoTask implements Runnable
{
    final Audio101003 audio;
    final AudioItem item;
    
    PlayerShowTrackInfoTask(final Audio101003 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio101003.clearPendingItem(this.audio);
        Audio101003.clearMetadataTask(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        // Blanking artist, album, year and shoutcast keeps an earlier track's values out of the
        // dialog.
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        Audio101003.resetTrackInfoScroll(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
