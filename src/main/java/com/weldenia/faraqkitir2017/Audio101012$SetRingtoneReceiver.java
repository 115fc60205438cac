/*
 * Receiver that keeps the Audio101012 passed to its constructor and tests each intent's action
 * against the two SetRingtoneService result actions.
 */
package com.weldenia.faraqkitir2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts while Audio101012 is started.
 * Both actions are matched and left without action.
 */
public class Audio101012$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio101012 activity;

	public Audio101012$SetRingtoneReceiver(Audio101012 audioActivity) {
		super();
		activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Both action strings must match the filter built in Audio101012.onStart.
		if ("com.weldenia.faraqkitir2017.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.weldenia.faraqkitir2017.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
