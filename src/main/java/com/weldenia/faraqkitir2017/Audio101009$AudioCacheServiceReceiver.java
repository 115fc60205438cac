/*
 * Receives audio cache broadcasts for Audio101009, but onReceive takes no step for any of them and
 * never reads the activity field.
 */
package com.weldenia.faraqkitir2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps an activity field but ignores every broadcast it receives.
 */
public class Audio101009$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio101009 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here
	}
}
