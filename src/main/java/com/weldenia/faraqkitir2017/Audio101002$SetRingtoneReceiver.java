/*
 * Matches the two SetRingtoneService result actions by exact string; each branch is an empty
 * statement.
 */
package com.weldenia.faraqkitir2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SetRingtoneService results while the activity is started; neither action changes any
 * activity state.
 */
public class Audio101002$SetRingtoneReceiver extends BroadcastReceiver {
   /**
    * The screen that registered it; passed to the constructor.
    */
   final Audio101002 activity;

   public Audio101002$SetRingtoneReceiver(Audio101002 activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if("com.weldenia.faraqkitir2017.SetRingtoneService.RINGTONE_SET".equals(action)) {
         ;
      } else if("com.weldenia.faraqkitir2017.SetRingtoneService.ERROR".equals(action)) {
         ;
      }

   }
}
