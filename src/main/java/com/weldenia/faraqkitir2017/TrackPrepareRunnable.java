package com.weldenia.faraqkitir2017;

final class TrackPrepareRunnable implements Runnable {

    final Audio101002 audio;
    /*package*/ final AudioItem item;
    /*package*/ final AudioResult playlistLoader;

    TrackPrepareRunnable(final Audio101002 audio, final AudioItem _item,
                                final AudioResult _playlistLoader) {
        this.audio = audio;
        item = _item;
        playlistLoader = _playlistLoader;
    }

    @Override
    public final void run() {
        // The order matters: dialog 3 is removed before the item loads, and controlsShown is set
        // before dialog 2 is shown.
        audio.removeDialog(3);
        audio.onItemLoaded(item, playlistLoader);
        Audio101002.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        audio.showTrackName(item.getUri());
    }
}
