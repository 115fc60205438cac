/*
 * Pairs a loader result with the item captured at creation, so a late result still applies to the
 * item it was asked for. Errors other than -1 and -3 are ignored, and only the most recent
 * remembered URL is kept in lastPageHtml.
 */
package com.weldenia.faraqkitir2017;

/**
 * Hands a live stream's status to Audio101006 with the item it was asked for; a URL that failed
 * (-1) or answered garbage (-3) is remembered so that it is not fetched again.
 */
final class StreamInfoCallback implements TrackLoadListener {
    final Audio101006 activity;
    final AudioItem item;

    StreamInfoCallback(final Audio101006 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(final AudioResult result) {
        activity.applyTrackMetadata(item, result);
    }

    @Override
    public final void onError(final String url, final int code) {
        if (code == -1 || code == -3) {
            activity.lastPageHtml = url;
        }
    }
}
