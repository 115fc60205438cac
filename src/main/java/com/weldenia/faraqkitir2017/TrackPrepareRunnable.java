package com.weldenia.faraqkitir2017;

final class TrackPrepareRunnable implements Runnable {

    final Audio101002 audio;
    /*package*/ final AudioItem item;
    /*package*/ final AudioResult result;

    TrackPrepareRunnable(final Audio101002 audio, final AudioItem item,
                                final AudioResult result) {
        this.audio = audio;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        // The order matters: dialog 3 is removed before the item loads, and showingTrackInfo is set
        // before dialog 2 is shown.
        audio.removeDialog(3);
        audio.onItemLoaded(item, result);
        Audio101002.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        audio.showTrackName(item.getUri());
    }
}
