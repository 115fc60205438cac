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
        activity.removeDialog(3);
        activity.startPlaylistItem(item, track);
        activity.prepareTrackInfoDialog();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.setStreamName(item.getUrl());
    }
}
