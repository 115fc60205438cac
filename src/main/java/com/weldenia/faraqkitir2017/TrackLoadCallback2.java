/*
 * Receives the track-load result for Audio101009: success passes the item and result to
 * deliverMetadata, error codes -3 and -1 store the media id in failedMediaId, and other codes are
 * ignored.
 */
package com.weldenia.faraqkitir2017;

final class TrackLoadCallback2 implements TrackLoadListener {

	TrackLoadCallback2 (Audio101009 activity, AudioItem item) {
        this.activity = activity;
		this.item = item;
	}
	
    @Override
    public final void onTrackLoaded(AudioResult result) {
        Audio101009.deliverMetadata(this.activity, this.item, result);
    }

    @Override
    public final void onError (String mediaId, int errorCode) {
        switch (errorCode) {
            case -3:
                activity.failedMediaId = mediaId;
                break;
            case -1:
                activity.failedMediaId = mediaId;
                break;
        }
    }
	
	final Audio101009 activity;
	final AudioItem item;
}
