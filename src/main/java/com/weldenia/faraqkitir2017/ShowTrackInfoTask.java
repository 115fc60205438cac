/*
 * Runnable that shows dialog 2 for the Audio101002 screen using only the item's own title and
 * description. It first removes dialog 3 and clears the pending item and metadata task.
 */
package com.weldenia.faraqkitir2017;

final class ShowTrackInfoTask implements Runnable
{
    final Audio101002 audio;
    final AudioItem item;
    
    ShowTrackInfoTask(final Audio101002 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio101002.clearPendingItem(this.audio);
        Audio101002.clearMetadataTask(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        // The tag fields are blanked so an earlier track's artist, album, year or shoutcast is not
        // shown.
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        Audio101002.resetTrackInfoScroll(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
