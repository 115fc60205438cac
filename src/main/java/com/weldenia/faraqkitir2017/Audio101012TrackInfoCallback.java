/*
 * Receives the metadata lookup result for one AudioItem. It closes dialog 3, copies the item's
 * title and description plus any artist, album and year into the activity's trackInfo fields, and
 * opens dialog 2. The fields are filled before showDialog so the dialog shows this track's values.
 */
package com.weldenia.faraqkitir2017;

final class Audio101012TrackInfoCallback
    implements TrackInfoListener
{
    final Audio101012 audio;
    final AudioItem item;

    Audio101012TrackInfoCallback(Audio101012 audio,
                               AudioItem audioItem)
    {
        this.audio = audio;
        item = audioItem;
    }

    public final void onTrackInfo(TrackInfo2 trackinfo2)
    {
        audio.removeDialog(3);
        audio.currentItem = null;
        audio.trackInfoTitle = item.getTitle();
        // A null result blanks artist, album and year instead of keeping the previous track's
        // values.
        if(trackinfo2 != null)
        {
            audio.trackInfoArtist = trackinfo2.getArtist();
            audio.trackInfoAlbum = trackinfo2.getAlbum();
            audio.trackInfoYear = trackinfo2.getYear();
        } 
        else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        
        // The Shoutcast field is always cleared here.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // Resetting the offset to 0 makes the new dialog open at the top instead of at the offset
        // that ScrollRunnable would otherwise restore.
        audio.trackInfoScrollY = 0;
        audio.dialogShown = true;
        // The progress dialog is removed only after the new dialog is created, just before it is
        // shown.
        audio.metadataTask = null;
        audio.showDialog(2);
    }
}
