/*
 * Broadcast receiver holding an Audio101011 in a package-private field, which it reads on each
 * broadcast.
 */
package com.weldenia.faraqkitir2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio101011 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio101011 audioActivity = activity;
	}
}
