/*
 * Shows the Audio101004 track-info dialog using only the item's own title and description, with
 * artist, album, year and shoutcast set to empty strings.
 */
package com.weldenia.faraqkitir2017;

final class TrackLoadRunnable implements Runnable {
    final Audio101004 activity;
    final AudioItem item;

    TrackLoadRunnable(Audio101004 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // The pending dialog, pending item and task reference are all cleared first, so a later
        // cancel has nothing left to stop.
        activity.removeDialog(3);
        activity.pendingItem = null;
        activity.infoTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // The scroll position is reset and the showing flag is set before dialog 2 is shown.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
