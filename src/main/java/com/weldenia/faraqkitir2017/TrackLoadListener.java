/*
 * Callback pair for reading a live stream's status: success delivers an AudioResult, failure
 * delivers the URL and a negative code.
 */
package com.weldenia.faraqkitir2017;

/**
 * Told the status of a live stream, or why it could not be read: -1 when the host cannot be
 * reached, -3 when its answer is not a status, -2 when the task was cancelled.
 */
interface TrackLoadListener {
    void onTrackLoaded(AudioResult result);

    void onError(String url, int code);
}
