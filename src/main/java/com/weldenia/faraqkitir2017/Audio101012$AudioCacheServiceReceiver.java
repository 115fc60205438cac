/*
 * Broadcast receiver for Audio101012 with no constructor of its own, so its activity field stays
 * null unless something in this package assigns it.
 */
package com.weldenia.faraqkitir2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive reads the activity field and takes no action on any intent.
 */
public class Audio101012$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio101012 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio101012 audioActivity = activity;
	}
}
