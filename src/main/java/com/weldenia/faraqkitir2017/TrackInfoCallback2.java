/*
 * Receives metadata for one item and shows it in the Audio101004 track-info dialog.
 */
package com.weldenia.faraqkitir2017;

final class TrackInfoCallback2 implements TrackInfoListener {
    final Audio101004 activity;
    final AudioItem item;

    TrackInfoCallback2(Audio101004 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 info) {
        // The pending dialog is removed and the pending item cleared before the info fields are
        // filled in.
        activity.removeDialog(3);
        activity.pendingItem = null;
        activity.trackInfoTitle = item.getTitle();
        // A null info leaves artist, album and year as empty strings, while title and description
        // always come from the item itself.
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();

        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // The task reference is cleared, so a later cancel through CancelTaskDialogListener does
        // nothing; dialog 2 is shown only after every field has been set.
        activity.infoTask = null;
        activity.showDialog(2);
    }
}
