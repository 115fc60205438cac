/*
 * Receiver that holds a reference to the player activity; each broadcast only copies that
 * reference into a local and changes nothing.
 */
package com.weldenia.faraqkitir2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio101004$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio101004 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio101004 temp = activity;
    }

}
