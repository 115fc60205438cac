/*
 * Receives cache-service broadcasts; onReceive only calls Audio101003.isCacheLogEnabled, which
 * returns false, so the activity is left unchanged.
 */
package com.weldenia.faraqkitir2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio101003$AudioCacheServiceReceiver extends BroadcastReceiver {
   Audio101003 activity;

      @Override
      public void onReceive(Context context, Intent intent) {
         Audio101003.isCacheLogEnabled();
      }
}
