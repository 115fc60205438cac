/*
 * Shows track info built only from the item itself once loading ends. It clears dialog 3, the
 * metadata task and the progress dialog. It takes the title and description from the item and
 * blanks artist, album, year and shoutcast. The flag is set before showDialog(2).
 */
package com.weldenia.faraqkitir2017;

final class Audio101010TrackInfoRunnable
    implements Runnable
{
    final Audio101010 audio;

                                 final AudioItem item;

    Audio101010TrackInfoRunnable(Audio101010 audio,
                               AudioItem audioItem)
    {
        this.audio = audio;
        item = audioItem;
    }

    public final void run()
    {
        audio.removeDialog(3);
        audio.removeMetadataTask();
        audio.removeProgressDialog();
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.createTrackInfoDialog();
        audio.dialogShown = true;
        audio.showDialog(2);
    }
}
