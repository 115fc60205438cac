package com.weldenia.faraqkitir2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache service broadcasts; it keeps an activity reference but acts on nothing.
 */
public class Audio101006$AudioCacheServiceReceiver extends BroadcastReceiver
{
   Audio101006 activity;
   
   @Override
   public void onReceive(Context context, Intent intent)
   {
      // Cache broadcasts need no handling on this screen
   }
}
