/*
 * Shows the track-info dialog for an item once its track data has loaded, for use as a posted
 * task.
 */
package com.weldenia.faraqkitir2017;

final class AltPlayItemRunnable implements Runnable {

    final Audio101005 activity;
    final AudioItem item;
    final AudioResult track;

    AltPlayItemRunnable(final Audio101005 activity, final AudioItem item, final AudioResult track) {
        this.activity = activity;
        this.item = item;
        this.track = track;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before the info fields are filled in and dialog 2 is shown. The
        // showing flag is set first, so dialog listeners can later clear it.
        activity.removeDialog(3);
        Audio101005.applyTrackInfo(activity, item, track);
        Audio101005.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio101005.checkTrackChanged(activity, item.getUri());
    }
}
