/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts for an Audio101011 activity,
 * which registers it in onStart and unregisters it in onStop. It only tells the two actions apart.
 */
package com.weldenia.faraqkitir2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver {
	final Audio101011 activity;

	public SetRingtoneReceiver(Audio101011 audioActivity) {
		activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.weldenia.faraqkitir2017.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.weldenia.faraqkitir2017.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
