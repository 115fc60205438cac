/*
 * Shows the Audio101004 track-info dialog for an item and its loaded track, for use as a posted
 * task.
 */
package com.weldenia.faraqkitir2017;

final class PlayItemRunnable implements Runnable {

    final Audio101004 activity;
    final AudioItem item;
    final AudioResult track;

    PlayItemRunnable(final Audio101004 activity, final AudioItem item, final AudioResult track) {
        this.activity = activity;
        this.item = item;
        this.track = track;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.setTrackInfo(item, track);
        // The scroll position is reset to 0 before the dialog is shown, so ScrollToRunnable then
        // scrolls to the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        // Called last, after dialog 2 is shown, with the item's URI.
        activity.hasNewUrl(item.getUri());
    }
}
