/*
 * Runnable that removes dialog 3 and lets Audio101006.setTrackInfo fill the fields from the item
 * and stream result. It then zeroes the scroll, sets showingTrackInfo, shows dialog 2 and finally
 * passes the item's URI to hasNewHtml. TrackInfoOkListener6 or TrackInfoCancelListener6 clears the
 * flag afterwards.
 */
package com.weldenia.faraqkitir2017;

/**
 * Shows Audio101006's track-info dialog for a live stream with its status.
 */
final class TrackInfoReady implements Runnable {
    final Audio101006 activity;
    final AudioItem item;
    final AudioResult result;

    TrackInfoReady(final Audio101006 activity, final AudioItem item, final AudioResult result) {
        this.activity = activity;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.setTrackInfo(item, result);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.hasNewHtml(item.getUri());
    }
}
