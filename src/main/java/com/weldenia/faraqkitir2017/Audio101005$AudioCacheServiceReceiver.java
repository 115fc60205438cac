/*
 * Broadcast receiver whose onReceive only makes the static Audio101005.isCacheLogEnabled() call,
 * which returns false.
 */
package com.weldenia.faraqkitir2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio101005$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio101005 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio101005.isCacheLogEnabled();
    }
}
