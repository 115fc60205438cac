/*
 * Turns player-service broadcasts into updates of the Audio101003 screen. State changes switch the
 * play/pause buttons, the seek bar, the time blink and the title; position changes move the seek
 * bar; now-playing text and error broadcasts set the title. Every broadcast is ignored unless the
 * service holds the same playlist as the activity, so a service playing another list cannot
 * overwrite this screen. The activity creates it with itself in onStart and unregisters it in
 * onStop, and it reads and writes the activity's package-visible fields directly.
 */
package com.weldenia.faraqkitir2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio101003$AudioServiceReceiver extends BroadcastReceiver {
   final Audio101003 activity;

   public Audio101003$AudioServiceReceiver(Audio101003 activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // This is checked before anything else: with no service, no playlist, or a different
      // playlist in the service, nothing below runs.
      if(this.activity.isPlayingThisPlaylist()) {
         if("com.weldenia.faraqkitir2017.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.weldenia.faraqkitir2017.extra.STATE");
            intent.getIntExtra("com.weldenia.faraqkitir2017.extra.PLAYER_TYPE", 0);
            // The STATE extra must hold a PlayerState constant name; a null or unknown name makes
            // valueOf throw.
            switch(PlayerState.valueOf(state)) {
            case Preparing:
               if(this.activity.audioService != null) {
                  this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
               }
               // Preparing counts as playing for the buttons, so pause shows while the track
               // loads, and the time restarts at 0:00.
               Audio101003.updatePlayPause(this.activity, true);
               Audio101003.stopTimeBlink(this.activity);
               if(this.activity.seekBar != null) {
                  this.activity.seekBar.setProgress(0);
               }
               this.activity.setCurrentTime("0:00");
               break;
            case Stopped:
               // resetSeekBar re-finds the bar if onStop cleared it, then zeroes the bar and the
               // time.
               Audio101003.resetSeekBar(this.activity);
               Audio101003.updatePlayPause(this.activity, false);
               Audio101003.stopTimeBlink(this.activity);
               // The title is blanked only when it is not already the no_track text, so the
               // no-track message survives a stop.
               if(this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                  this.activity.setTrackTitle("");
               }
               break;
            case Playing:
               {
                  Audio101003.isPlaybackLogEnabled();
                  // updateSeekBar reloads duration and position and posts the position updater
                  // while playing.
                  this.activity.updateSeekBar();
                  Audio101003.updatePlayPause(this.activity, true);
                  Audio101003.stopTimeBlink(this.activity);
                  break;
               }
            case Paused:
               Audio101003.updatePlayPause(this.activity, false);
               // Paused keeps the current time but makes it blink until a later state stops the
               // blink.
               Audio101003.startTimeBlink(this.activity);
               break;
            default:
               break;
            }

            // This runs after any state, so the list rows redraw to show it; the cast expects the
            // list adapter to be a BaseAdapter.
            BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
            if(adapter != null) {
               adapter.notifyDataSetChanged();
            }
         } else if("com.weldenia.faraqkitir2017.broadcast.POSITION_CHANGED".equals(action)) {
            if(this.activity.seekBar != null) {
               // A missing position extra reads as 0, which shows 0:00.
               int position = intent.getIntExtra("com.weldenia.faraqkitir2017.extra.SEEK_POSITION", 0);
               this.activity.seekBar.setProgress(position);
               this.activity.setCurrentTime(Audio101003.formatTime(position));
            } else {
               Audio101003.isPositionLogEnabled();
            }
         } else if("com.weldenia.faraqkitir2017.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            Audio101003.isNowPlayingLogEnabled();
            String text = intent.getStringExtra("com.weldenia.faraqkitir2017.extra.NOW_PLAYING_TEXT");
            // Example: text "Song" with the service Stopped and a status other than no_track
            // becomes "", matching the Stopped branch above; null or empty text becomes the
            // no_track string.
            if(text != null && text.length() != 0) {
               if(this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                  text = "";
               }
            } else {
               text = this.activity.getString(R.string.no_track);
            }

            this.activity.setTrackTitle(text);
         } else if(!"com.weldenia.faraqkitir2017.broadcast.TRACK_CHANGED".equals(action)
               && "com.weldenia.faraqkitir2017.broadcast.ERROR".equals(action)) {
            String errorMessage = intent.getStringExtra("com.weldenia.faraqkitir2017.extra.ERROR_MESSAGE");
            // An ERROR broadcast without a message leaves the title as it was.
            if(errorMessage != null) {
               this.activity.setTrackTitle(errorMessage);
            }
         }

      }
   }
}
