/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts, which the activity registers
 * in onStart and unregisters in onStop. onReceive compares the action with both names and changes
 * no activity or view state.
 */
package com.weldenia.faraqkitir2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio101007$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio101007 activity;

    public Audio101007$SetRingtoneReceiver(Audio101007 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.weldenia.faraqkitir2017.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.weldenia.faraqkitir2017.SetRingtoneService.ERROR".equals(action);
        }
    }
}
