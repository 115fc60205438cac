/*
 * Receiver for SetRingtoneService's RINGTONE_SET and ERROR broadcasts; Audio101005 creates it with
 * itself as the activity, registers it in onStart and unregisters it in onStop.
 */
package com.weldenia.faraqkitir2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio101005$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio101005 activity;

    public Audio101005$SetRingtoneReceiver(Audio101005 this$0) {
        this.activity = this$0;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.weldenia.faraqkitir2017.SetRingtoneService.RINGTONE_SET".equals(action) && "com.weldenia.faraqkitir2017.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
