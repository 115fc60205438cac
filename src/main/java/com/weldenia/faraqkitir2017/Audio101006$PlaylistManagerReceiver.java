/*
 * Applies the playlist manager service's results to the activity. Loaded and expanded broadcasts
 * both take the new Playlist from the static holder on Audio101006_PlaylistManager, reapply the
 * activity's stored repeat and play-order settings, pass it to the audio service and refresh the
 * list. A loaded result is also saved back, and the seek bar and pause blinking are restored. A
 * not-loaded result starts an expansion, which later returns as an expanded broadcast or an
 * expansion error; both of those hide the refresh spinner.
 */
package com.weldenia.faraqkitir2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio101006$PlaylistManagerReceiver extends BroadcastReceiver
{
   final Audio101006 activity;
   
   public Audio101006$PlaylistManagerReceiver(Audio101006 activity)
   {
      this.activity = activity;
   }
   
   /**
    * Same contract as the audio receiver's state parser: null for a missing extra or for a name
    * that matches no PlaylistStatus constant.
    */
   private static PlaylistStatus parseStatus(String playlistStatus)
   {
      if (playlistStatus == null)
      {
         return null;
      }
      
      try
      {
         return PlaylistStatus.valueOf(playlistStatus);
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
      if ("com.weldenia.faraqkitir2017.Audio101006.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
      {
         // Save the "was playing" before replacing or updating the playlist
         boolean isPlaying = true;
         // Starts true and becomes false when there is no service, or when the service holds a
         // playlist that is not the same as the activity's current one; a service with no playlist
         // counts as playing. This is evaluated before activity.playlist is replaced, because
         // afterwards the check would compare against the new list.
         if ((activity.audioService == null)
               || ((activity.audioService.getPlaylist() != null)
                     && !activity.audioService.getPlaylist().isSameAs(activity.playlist)))
         {
            isPlaying = false;
         }
         
         // Read before the new list is installed. Both getters read shared preferences first, so
         // the user's saved choice overrides whatever modes the loaded file carried.
         RepeatMode repeatMode = activity.getRepeatMode();
         PlayOrder playMode = activity.getPlaylistMode();
         Playlist newPlaylist = Audio101006_PlaylistManager.getCurrentPlaylist();
         
         if (null != newPlaylist)
         {
            // If the holder is empty, nothing changes, and the activity keeps its old list and
            // settings.
            activity.playlist = newPlaylist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlayOrder(playMode);
            
            activity.syncServicePlaylist(activity.playlist);
            activity.refreshListAdapter(activity.getListView());
            activity.updateModeIcons();
            activity.savePlaylist();
            
            // isPlaying can only be true when audioService was non-null at the check above, so the
            // service is called without another null check.
            if (isPlaying)
            {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refresh();
            }
            
            activity.updateSeekBar();
            // updateSeekBar does not restart blinking, so a paused track in this list gets it back
            // here after the reload.
            if ((activity.audioService != null)
                  && activity.isPlayingPlaylist()
                  && (activity.audioService.getState() == PlayerState.Paused))
            {
               activity.startTimeBlinking();
            }
         }
      }
      else if ("com.weldenia.faraqkitir2017.Audio101006.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
      {
         // No saved playlist, so expand.
         activity.expandPlaylist();
      }
      else if ("com.weldenia.faraqkitir2017.Audio101006.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
      {
         // Save the "was playing" before replacing or updating the playlist
         boolean isPlaying = true;
         // Same "was playing" test as for a loaded list, taken before the playlist field is
         // overwritten.
         if ((activity.audioService == null)
               || ((activity.audioService.getPlaylist() != null)
                     && !activity.audioService.getPlaylist().isSameAs(activity.playlist)))
         {
            isPlaying = false;
         }
         
         RepeatMode repeatMode = activity.getRepeatMode();
         PlayOrder playMode = activity.getPlaylistMode();
         Playlist newPlaylist = Audio101006_PlaylistManager.getCurrentPlaylist();
         
         if (null != newPlaylist)
         {
            activity.playlist = newPlaylist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlayOrder(playMode);
            
            activity.syncServicePlaylist(activity.playlist);
            activity.refreshListAdapter(activity.getListView());
            activity.updateModeIcons();
            
            if (isPlaying)
            {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refresh();
            }
         }
         
         // Hidden whether or not the manager produced a playlist, so the spinner never outlives
         // the expansion.
         activity.hideProgressSpinner();
      }
      else if ("com.weldenia.faraqkitir2017.Audio101006.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
      {
         // Nothing to do once the playlist is saved
      }
      else if ("com.weldenia.faraqkitir2017.Audio101006.PlaylistManager.broadcast.ERROR".equals(action))
      {
         String playlistStatus = intent.getStringExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.STATUS");
         
         PlaylistStatus status = parseStatus(playlistStatus);
         
         if (null != status)
         {
            
            // Only an expansion error needs the spinner cleared; other error statuses are accepted
            // and ignored.
            switch (status)
            {
               case ERROR_EXPANDING:
                  
                  // Cancel the progress spinner
                  activity.hideProgressSpinner();
                  
                  break;
                  
               default:
                  break;
            }
         }
      }
   }
}
