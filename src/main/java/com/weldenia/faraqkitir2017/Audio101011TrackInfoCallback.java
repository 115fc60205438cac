package com.weldenia.faraqkitir2017;

final class Audio101011TrackInfoCallback
    implements TrackInfoListener
{
    final Audio101011 audio;
    final AudioItem item;

    Audio101011TrackInfoCallback(Audio101011 audio101011,
                               AudioItem audioItem)
    {
        super();
        audio = audio101011;
        item = audioItem;
    }

    public final void onTrackInfo(TrackInfo2 trackinfo2)
    {
        audio.removeDialog(3);
        audio.removeMetadataTask();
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
        audio.trackInfoPath = item.getPath();
        audio.createTrackInfoDialog();
        audio.dialogShown = true;
        // The progress dialog is removed only after the new dialog is created, just before it is
        // shown.
        audio.removeProgressDialog();
        audio.showDialog(2);
    }
}
