/*
 * Turns the audio service's broadcasts into updates of the activity's player controls: play and
 * pause buttons, seek bar, elapsed time, time blinking and track title. Nothing is handled unless
 * the activity's playlist is the one the service currently holds, as reported by
 * isPlayingPlaylist. State names are parsed into PlayerState, and a missing or unknown name ends
 * handling without touching the screen. The receiver keeps the activity given to its constructor
 * and uses that activity's package-visible fields and methods directly. The activity registers it
 * in onStart and unregisters it in onStop, so it only runs while those views and fields are set
 * up.
 */
package com.weldenia.faraqkitir2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

// Updates the player controls from the audio service broadcasts
public class Audio101006$AudioServiceReceiver extends BroadcastReceiver
{
   final Audio101006 activity;
   
   public Audio101006$AudioServiceReceiver(Audio101006 activity)
   {
      this.activity = activity;
   }
   
   /**
    * Returns null instead of throwing when the extra is missing or names no PlayerState constant,
    * since valueOf throws IllegalArgumentException on an unknown name; the caller treats null as
    * "ignore this broadcast".
    */
   private static PlayerState parseState(String stateString)
   {
      if (stateString == null)
      {
         return null;
      }
      
      try
      {
         return PlayerState.valueOf(stateString);
      }
      catch (IllegalArgumentException e)
      {
         return null;
      }
   }

   @Override
   public void onReceive(Context context, Intent intent)
   {
      String action = intent.getAction();
      // Read once per broadcast. When the service is playing some other playlist, every action is
      // dropped, including errors, so this screen never shows another list's state or title.
      boolean isPlayingPlaylist = activity.isPlayingPlaylist();
      
      if (isPlayingPlaylist)
      {
         if ("com.weldenia.faraqkitir2017.broadcast.STATE_CHANGED".equals(action))
         {
            // Update the play / pause buttons
            String stateString = intent.getStringExtra("com.weldenia.faraqkitir2017.extra.STATE");
            int playerType = intent.getIntExtra("com.weldenia.faraqkitir2017.extra.PLAYER_TYPE", 0);
            
            PlayerState state = parseState(stateString);
            if (state == null)
            {
               // This early return also skips the list redraw below, so rows keep their old
               // indicators for a state that could not be parsed.
               return;
            }
            
            switch (state)
            {
               // While a track loads, the pause button is shown and the progress is reset to zero,
               // so the previous track's position does not stay on screen until the first position
               // broadcast.
               case Preparing:
                  if (activity.audioService != null)
                  {
                     activity.setTrackTitle(activity.audioService.getNowPlayingText());
                  }
                  
                  activity.updatePlayPauseButtons(true);
                  activity.stopTimeBlinking();
                  if (activity.seekBar != null)
                  {
                     activity.seekBar.setProgress(0);
                  }
                  activity.setCurrentTimeText("0:00");
                  
                  break;
                  
               case Stopped:
                  activity.resetSeekBar();
                  activity.updatePlayPauseButtons(false);
                  activity.stopTimeBlinking();
                  // statusText holds the last text passed to setTrackTitle, so this compares
                  // against what is shown: the no-track message stays, and any other title is
                  // cleared.
                  if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track)))
                  {
                     activity.setTrackTitle("");
                  }
                  
                  break;
                  
               case Playing:
                  // updateSeekBar reloads duration and position from the service and, while it
                  // plays, schedules the once-a-second progress updater.
                  activity.updateSeekBar();
                  activity.updatePlayPauseButtons(true);
                  activity.stopTimeBlinking();
                  
                  break;
                  
               case Paused:
                  activity.updatePlayPauseButtons(false);
                  // A paused track shows its elapsed time blinking; every other state stops the
                  // blinking.
                  activity.startTimeBlinking();
                  
                  break;
                  
               default:
                  break;
            }
            
            // Runs after each recognised state, so the list rows redraw their per-track indicators
            // to match the new player state.
            BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
            if (listAdapter != null)
            {
               listAdapter.notifyDataSetChanged();
            }
         }
         else if ("com.weldenia.faraqkitir2017.broadcast.POSITION_CHANGED".equals(action))
         {
            if (activity.seekBar != null)
            {
               // The position is in milliseconds and defaults to 0 when the extra is missing.
               // updateSeekBar sets the bar's maximum to the duration in milliseconds, so progress
               // and maximum use the same unit.
               int msecCurrent = intent.getIntExtra("com.weldenia.faraqkitir2017.extra.SEEK_POSITION", 0);
               
               activity.seekBar.setProgress(msecCurrent);
               activity.setCurrentTimeText(Audio101006.formatTime(msecCurrent));
            }
         }
         else if ("com.weldenia.faraqkitir2017.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
         {
            String nowPlayingText = intent.getStringExtra("com.weldenia.faraqkitir2017.extra.NOW_PLAYING_TEXT");
            
            // Blank text falls back to "no track"; text arriving after a stop is cleared
            if ((nowPlayingText == null) || (nowPlayingText.length() == 0))
            {
               nowPlayingText = activity.getString(R.string.no_track);
            }
            else
            {
               // The clearing applies only while the service reports Stopped and the shown title
               // is something other than the no-track message; if that message is showing, the
               // incoming text replaces it.
               if ((activity.audioService != null)
                     && (activity.audioService.getState() == PlayerState.Stopped)
                     && (activity.statusText != null)
                     && !activity.statusText.equals(activity.getString(R.string.no_track)))
               {
                  nowPlayingText = "";
               }
            }
            
            activity.setTrackTitle(nowPlayingText);
         }
         else if ("com.weldenia.faraqkitir2017.broadcast.TRACK_CHANGED".equals(action))
         {
            // Nothing to update for a track change
         }
         else if ("com.weldenia.faraqkitir2017.broadcast.ERROR".equals(action))
         {
            // A broadcast without a message leaves the current title unchanged.
            String errorMessage = intent.getStringExtra("com.weldenia.faraqkitir2017.extra.ERROR_MESSAGE");
            
            if (null != errorMessage)
            {
               activity.setTrackTitle(errorMessage);
            }
         }
      }
   }
}
