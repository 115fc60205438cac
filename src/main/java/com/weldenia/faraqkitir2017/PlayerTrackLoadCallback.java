/*
 * Load listener for one item: a loaded result goes with the item to deliverMetadata, and some
 * errors record the url in lastFetchedHtml.
 */
package com.weldenia.faraqkitir2017;

final class PlayerTrackLoadCallback implements TrackLoadListener
{
    final Audio101003 audio;
    final AudioItem item;
    
    PlayerTrackLoadCallback(final Audio101003 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    @Override
    public final void onTrackLoaded(final AudioResult audioResult) {
        Audio101003.deliverMetadata(this.audio, this.item, audioResult);
    }
    
    @Override
    public final void onError(final String url, final int code) {
        // Only codes -3 and -1 store the url; any other code leaves lastFetchedHtml as it was.
        switch (code) {
            case -3:
            case -1: {
                this.audio.lastFetchedHtml = url;
                break;
            }
            default:
                break;
        }
    }
}
