/*
 * Runnable that removes dialog 3, fills Audio101007's fields from the item and status through
 * fillTrackInfo and resets the scroll. It then sets showingTrackInfo and shows dialog 2, and only
 * after that passes the item's URI to isNewBadHtml. TrackInfoOkListener7 or
 * TrackInfoCancelListener7 clears the flag afterwards.
 */
package com.weldenia.faraqkitir2017;

/**
 * Shows Audio101007's track-info dialog for a live stream with its status.
 */
final class TrackInfoUpdater implements Runnable {
    final Audio101007 activity;
    final AudioItem item;
    final AudioResult status;

    TrackInfoUpdater(final Audio101007 activity, final AudioItem item, final AudioResult status) {
        this.activity = activity;
        this.item = item;
        this.status = status;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio101007.fillTrackInfo(activity, item, status);
        Audio101007.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio101007.isNewBadHtml(activity, item.getUri());
    }
}
