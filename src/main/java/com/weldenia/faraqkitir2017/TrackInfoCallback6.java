/*
 * Runs when a track's tags arrive: it drops the dialog shown while loading, clears the pending
 * item and the load task, stores the fields the info dialog shows, and opens that dialog at the
 * top.
 */
package com.weldenia.faraqkitir2017;

/**
 * Fills Audio101006's track-info fields from a track's tags and swaps the progress dialog for the
 * info dialog. Title and description come from the item.
 */
final class TrackInfoCallback6 implements TrackInfoListener {
    final Audio101006 activity;
    final AudioItem item;

    TrackInfoCallback6(final Audio101006 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo2 info) {
        activity.removeDialog(3);
        activity.pendingItem = null;
        activity.trackInfoTitle = item.getTitle();
        // A null info gives empty strings for artist, album and year; a non-null info passes its
        // fields on as they are, nulls included.
        activity.trackInfoArtist = info != null ? info.getArtist() : "";
        activity.trackInfoAlbum = info != null ? info.getAlbum() : "";
        activity.trackInfoYear = info != null ? info.getYear() : "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Reset to 0 so the new track's info opens at the top, not at the previous track's scroll
        // offset.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.loadTask = null;
        activity.showDialog(2);
    }
}
