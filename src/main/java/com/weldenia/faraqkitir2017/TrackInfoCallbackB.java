/*
 * Audio101010 version of the metadata callback. It removes dialog 3 and the metadata task, then
 * copies the item's title and description and the TrackInfo2's artist, album and year, using empty
 * strings when that is null. It clears the shoutcast field, builds the track info dialog, removes
 * the progress dialog and shows dialog 2.
 */
package com.weldenia.faraqkitir2017;

final class TrackInfoCallbackB implements TrackInfoListener {

    TrackInfoCallbackB (Audio101010 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo (TrackInfo2 trackInfo) {
        this.activity.removeDialog(MEDIA_INFO_DIALOG);
        this.activity.removeMetadataTask();
        this.activity.trackInfoTitle = this.item.getTitle();
        // With a null trackInfo, the dialog carries only the title and description.
        if (trackInfo == null) {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        } else {
            this.activity.trackInfoArtist = trackInfo.getArtist();
            this.activity.trackInfoAlbum = trackInfo.getAlbum();
            this.activity.trackInfoYear = trackInfo.getYear();
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.createTrackInfoDialog();
        this.activity.dialogShown = true;
        this.activity.removeProgressDialog();
        this.activity.showDialog(ALERT_DIALOG);
    }

    final Audio101010 activity;
    final AudioItem item;
    private final static int MEDIA_INFO_DIALOG = 3;
    private final static int ALERT_DIALOG = 2;
}
