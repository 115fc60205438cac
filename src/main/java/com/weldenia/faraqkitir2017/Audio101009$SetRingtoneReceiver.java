/*
 * Matches the ringtone service's two result actions and does nothing for either. The activity
 * reference from the constructor is not read here.
 */
package com.weldenia.faraqkitir2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered from onStart to onStop for the ringtone service's broadcasts. Success and error are
 * both received but ignored.
 */
public class Audio101009$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio101009 activity;
	
	public Audio101009$SetRingtoneReceiver(Audio101009 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The constant is on the left of equals, so a broadcast without an action matches neither
		// branch.
		if ("com.weldenia.faraqkitir2017.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do when the ringtone was set
		} else if ("com.weldenia.faraqkitir2017.SetRingtoneService.ERROR".equals(action)) {
			// Errors are not shown here
		}
	}
}
