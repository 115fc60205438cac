/*
 * Broadcast receiver whose onReceive ignores the intent and only calls
 * Audio101007.logCacheEnabled, discarding its fixed false result.
 */
package com.weldenia.faraqkitir2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio101007$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio101007 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio101007.logCacheEnabled();
    }
}
