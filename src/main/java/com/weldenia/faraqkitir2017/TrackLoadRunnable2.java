/*
 * Shows Audio101009's info dialog without any metadata: it removes dialog 3, clears the pending
 * item and metadata task, takes title and source from the item, blanks artist, album, details and
 * comment, resets the scroll and shows dialog 2 with the shown flag set.
 */
package com.weldenia.faraqkitir2017;

final class TrackLoadRunnable2 implements Runnable {

	TrackLoadRunnable2 (Audio101009 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
        this.activity.removeDialog(MEDIA_INFO_DIALOG);
		Audio101009.clearPendingItem(this.activity);
		Audio101009.clearMetadataTask(this.activity);
		this.activity.infoTitle = this.item.getTitle();
		this.activity.infoArtist = "";
		this.activity.infoAlbum = "";
		this.activity.infoDetails = "";
		this.activity.infoComment = "";
		this.activity.infoSource = this.item.getDescription();
		Audio101009.resetTrackInfoScroll(this.activity);
		this.activity.infoDialogShown = true;
		this.activity.showDialog(ALERT_DIALOG);
	}
	
	final Audio101009 activity;
	final AudioItem item;
	private final static int MEDIA_INFO_DIALOG = 3;
	private final static int ALERT_DIALOG = 2;
}
