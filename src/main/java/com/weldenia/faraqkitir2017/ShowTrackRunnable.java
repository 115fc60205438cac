/*
 * Removes dialog 3 and applies the item and result to the activity through applyTrackInfo. It then
 * builds the track info dialog, sets the shown flag, shows dialog 2 and finally passes the item's
 * URI to checkTrackChanged.
 */
package com.weldenia.faraqkitir2017;

final class ShowTrackRunnable implements Runnable {
	ShowTrackRunnable (Audio101010 activity, AudioItem item, AudioResult result) {
        this.activity = activity;
        this.item = item;
        this.result = result;
    }
	
	@Override
	public final void run () {
        this.activity.removeDialog(MEDIA_INFO_DIALOG);
        Audio101010.applyTrackInfo(this.activity, this.item, this.result);
        this.activity.createTrackInfoDialog();
        this.activity.dialogShown = true;
        this.activity.showDialog(ALERT_DIALOG);
		Audio101010.checkTrackChanged(this.activity, this.item.getUri());
	}
	
	final Audio101010 activity;
	final AudioItem item;
	final AudioResult result;
	private final static int MEDIA_INFO_DIALOG = 3;
	private final static int ALERT_DIALOG = 2;
}
