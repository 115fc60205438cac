/*
 * Receives looked-up tags for one item and fills the Audio101003 screen's track-info fields before
 * showing dialog 2. Title and description always come from the item; artist, album and year come
 * from the result when there is one.
 */
package com.weldenia.faraqkitir2017;

final class PlayerTrackInfoCallback implements TrackInfoListener
{
    final Audio101003 audio;
    final AudioItem item;
    
    PlayerTrackInfoCallback(final Audio101003 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo2 trackInfo2) {
        this.audio.removeDialog(3);
        Audio101003.clearPendingItem(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null result sets the three tag fields to empty strings, so values from an earlier
        // lookup are not shown.
        if (trackInfo2 != null) {
            this.audio.trackInfoArtist = trackInfo2.getArtist();
            this.audio.trackInfoAlbum = trackInfo2.getAlbum();
            this.audio.trackInfoYear = trackInfo2.getYear();
        }
        else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        Audio101003.resetTrackInfoScroll(this.audio);
        this.audio.showingTrackInfo = true;
        // The metadata task reference is cleared only after the fields are filled, just before the
        // dialog is shown.
        Audio101003.clearMetadataTask(this.audio);
        this.audio.showDialog(2);
    }
}
