/*
 * Receiver that the activity registers for the ringtone service's success and error broadcasts. It
 * only tells the two actions apart and changes no state.
 */
package com.weldenia.faraqkitir2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio101004$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio101004 activity;

    public Audio101004$SetRingtoneReceiver(
            Audio101004 argActivity) {
        this.activity = argActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Both results are received, but no feedback is shown for them.
        if ("com.weldenia.faraqkitir2017.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else {
            // Any other action falls through with no effect.
            if ("com.weldenia.faraqkitir2017.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }
}
