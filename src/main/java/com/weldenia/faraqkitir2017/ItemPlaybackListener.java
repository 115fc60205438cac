/*
 * Receives the load result for one playlist item and either forwards the loaded track to the
 * activity or records the failing URL.
 */
package com.weldenia.faraqkitir2017;

final class ItemPlaybackListener implements TrackLoadListener {

    final Audio101004 activity;
    final AudioItem item;

    ItemPlaybackListener(Audio101004 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onTrackLoaded(final AudioResult track) {
        // Hands the item and its loaded track to the activity, which then displays the track info.
        activity.postTrackInfo(item, track);
    }

    @Override
    public void onError(final String url, final int type) {
        String info = "onError: " + type + " for: " + url;
        // Only error types -3 and -1 store the URL in lastUrl; every other type is ignored.
        switch (type) {
            case -3:
            case -1:
                activity.lastUrl = url;
                break;
            default:
                break;
        }
    }
}
