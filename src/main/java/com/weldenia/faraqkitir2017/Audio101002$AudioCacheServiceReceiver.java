/*
 * On every broadcast it calls Audio101002.isCacheLogEnabled, which just returns false, and reads
 * nothing from the intent.
 */
package com.weldenia.faraqkitir2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds an activity field, but onReceive changes no state in response to any broadcast.
 */
public class Audio101002$AudioCacheServiceReceiver extends BroadcastReceiver {
   Audio101002 activity;

      @Override
      public void onReceive(Context context, Intent intent) {
         Audio101002.isCacheLogEnabled();
      }
}
