/*
 * Receives the ringtone service's success and error broadcasts for the activity, which registers
 * it in onStart and unregisters it in onStop; the shown handler keeps a reference to the activity
 * but changes nothing on screen.
 */
package com.weldenia.faraqkitir2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio101006$SetRingtoneReceiver extends BroadcastReceiver
{
   final Audio101006 activity;
   
   public Audio101006$SetRingtoneReceiver(Audio101006 activity)
   {
      this.activity = activity;
   }
   
   @Override
   public void onReceive(Context context, Intent intent)
   {
      String action = intent.getAction();

      // Neither result needs any handling on this screen
      if (!"com.weldenia.faraqkitir2017.SetRingtoneService.RINGTONE_SET".equals(action))
      {
         "com.weldenia.faraqkitir2017.SetRingtoneService.ERROR".equals(action);
      }
   }
}
