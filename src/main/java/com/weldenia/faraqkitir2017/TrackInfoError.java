/*
 * Runnable that, when run, removes managed dialog 3, clears the activity's pending item and load
 * task by direct field writes, and fills every track-info field: title and description from the
 * item, the four tag fields empty, scroll offset 0. Only after all fields are written does it set
 * showingTrackInfo and call showDialog(2). TrackInfoOkListener6 or TrackInfoCancelListener6 later
 * sets showingTrackInfo back to false.
 */
package com.weldenia.faraqkitir2017;

/**
 * Shows Audio101006's track-info dialog with the item's own title and description when its tags
 * cannot be read.
 */
final class TrackInfoError implements Runnable {
    final Audio101006 activity;
    final AudioItem item;

    TrackInfoError(final Audio101006 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.pendingItem = null;
        activity.loadTask = null;
        activity.trackInfoTitle = item.getTitle();
        // Artist, album, year and shoutcast are set to "" rather than left alone, so no value from
        // an earlier track stays in them.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
