/*
 * Callback that receives a track's TrackInfo2; both shown implementations accept null.
 */
package com.weldenia.faraqkitir2017;

interface TrackInfoListener {
    void onTrackInfo(TrackInfo2 trackInfo);
}
