/*
 * TrackInfoListener for Audio101007. When tags arrive, onTrackInfo removes dialog 3, clears the
 * pending item and copies the title and description from the item and artist, album and year from
 * the TrackInfo2. It then resets the scroll and sets showingTrackInfo. It clears the current task
 * only after those writes and just before showDialog(2). TrackInfoOkListener7 or
 * TrackInfoCancelListener7 resets the flag later.
 */
package com.weldenia.faraqkitir2017;

/**
 * Fills Audio101007's track-info fields from a track's tags and swaps the progress dialog for the
 * info dialog. Title and description come from the item.
 */
final class TrackInfoFetchCallback implements TrackInfoListener {
    final Audio101007 activity;
    final AudioItem item;

    TrackInfoFetchCallback(final Audio101007 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo2 info) {
        activity.removeDialog(3);
        Audio101007.clearPendingItem(activity);
        activity.trackInfoTitle = item.getTitle();
        // A null info is allowed: artist, album and year then become "", so the dialog still opens
        // with only the item's title and description.
        activity.trackInfoArtist = info != null ? info.getArtist() : "";
        activity.trackInfoAlbum = info != null ? info.getAlbum() : "";
        activity.trackInfoYear = info != null ? info.getYear() : "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio101007.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        Audio101007.clearCurrentTask(activity);
        activity.showDialog(2);
    }
}
