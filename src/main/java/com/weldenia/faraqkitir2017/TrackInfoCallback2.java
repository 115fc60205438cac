package com.weldenia.faraqkitir2017;

final class TrackInfoCallback2 implements TrackInfoListener {
    final Audio101004 activity;
    final AudioItem item;

    TrackInfoCallback2(Audio101004 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 info) {
        activity.removeDialog(3);
        activity.cancelInfoUpdate();
        activity.trackInfoTitle = item.getTitle();
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoPath = item.getPath();

        activity.prepareTrackInfoDialog();
        activity.showingTrackInfo = true;
        // The progress updater is cancelled before dialog 2 opens.
        activity.cancelProgressUpdater();
        activity.showDialog(2);
    }
}
