/*
 * Runnable that removes dialog 3, hands the item and its result to applyTrackInfo, resets the info
 * scroll and sets showingTrackInfo before showing dialog 2. It then passes the item's uri to
 * checkTrackChanged.
 */
package com.weldenia.faraqkitir2017;

final class PlayTrackTask implements Runnable
{
    final Audio101003 audio;
    final AudioItem item;
    final AudioResult result;
    
    PlayTrackTask(final Audio101003 audio, final AudioItem item, final AudioResult result) {
        this.audio = audio;
        this.item = item;
        this.result = result;
    }
    
    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio101003.applyTrackInfo(this.audio, this.item, this.result);
        Audio101003.resetTrackInfoScroll(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        Audio101003.checkTrackChanged(this.audio, this.item.getUri());
    }
}
