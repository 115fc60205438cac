/*
 * Runnable that, when run, removes managed dialog 3, then clears Audio101007's pending item and
 * current task through its static helpers. It fills the track-info fields with the item's title
 * and description, blanks the four tag fields and resets the scroll through another helper. Only
 * then does it set showingTrackInfo and call showDialog(2). TrackInfoOkListener7 or
 * TrackInfoCancelListener7 later clears the flag.
 */
package com.weldenia.faraqkitir2017;

/**
 * Shows Audio101007's track-info dialog with the item's own title and description when its tags
 * cannot be read.
 */
final class TrackInfoError7 implements Runnable {
    final Audio101007 activity;
    final AudioItem item;

    TrackInfoError7(final Audio101007 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio101007.clearPendingItem(activity);
        Audio101007.clearCurrentTask(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio101007.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
