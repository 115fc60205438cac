/*
 * Fills Audio101009's info fields when track metadata arrives and then shows dialog 2. Title and
 * source come from the item. Artist, album and details come from the TrackInfo2, with its year
 * stored as details, and become empty strings when there is none. The comment is always cleared.
 */
package com.weldenia.faraqkitir2017;

final class TrackInfoCallback4 implements TrackInfoListener {

    TrackInfoCallback4 (Audio101009 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo (TrackInfo2 trackInfo) {
        activity.removeDialog(MEDIA_INFO_DIALOG);
        Audio101009.clearPendingItem(this.activity);
        this.activity.infoTitle = this.item.getTitle();
        // A null trackInfo still opens the dialog, showing only the title and source.
        if (trackInfo == null) {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoDetails = "";
        } else {
            this.activity.infoArtist = trackInfo.getArtist();
            this.activity.infoAlbum = trackInfo.getAlbum();
            this.activity.infoDetails = trackInfo.getYear();
        }
        this.activity.infoComment = "";
        this.activity.infoSource = this.item.getDescription();
        Audio101009.resetTrackInfoScroll(this.activity);
        this.activity.infoDialogShown = true;
        Audio101009.clearMetadataTask(this.activity);
        this.activity.showDialog(ALERT_DIALOG);
    }

    final Audio101009 activity;
    final AudioItem item;
    private final static int MEDIA_INFO_DIALOG = 3;
    private final static int ALERT_DIALOG = 2;
}
