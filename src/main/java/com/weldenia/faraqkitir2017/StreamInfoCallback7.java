/*
 * Pairs a loader result with the item captured at creation and passes both to the static
 * deliverTrackInfo. Errors other than -1 and -3 are ignored, and only the most recent remembered
 * URL is kept in lastBad7Html.
 */
package com.weldenia.faraqkitir2017;

/**
 * Hands a live stream's status to Audio101007 with the item it was asked for; a URL that failed
 * (-1) or answered garbage (-3) is remembered so that it is not fetched again.
 */
final class StreamInfoCallback7 implements TrackLoadListener {
    final Audio101007 activity;
    final AudioItem item;

    StreamInfoCallback7(final Audio101007 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(final AudioResult result) {
        Audio101007.deliverTrackInfo(activity, item, result);
    }

    @Override
    public final void onError(final String url, final int code) {
        if (code == -1 || code == -3) {
            activity.lastBad7Html = url;
        }
    }
}
