/*
 * Runnable that, when run, removes managed dialog 3 and clears Audio101005's pending item and
 * metadata task through its static helpers. It then writes the item's title and description,
 * blanks the four tag fields and resets the scroll. Only after that does it set showingTrackInfo
 * and call showDialog(2). TrackInfoOkListener5 later clears that flag.
 */
package com.weldenia.faraqkitir2017;

/**
 * Shows Audio101005's track-info dialog with the item's own title and description when its tags
 * cannot be read.
 */
final class TrackInfoErrorPoster implements Runnable {
    final Audio101005 activity;
    final AudioItem item;

    TrackInfoErrorPoster(final Audio101005 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio101005.clearPendingItem(activity);
        Audio101005.clearMetadataTask(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio101005.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
