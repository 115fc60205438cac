/*
 * The playlist never travels in the intent: each broadcast only names a finished step, and the
 * list is read from the manager's static slot. LOADED and EXPANDED install it with the stored
 * modes, hand it to the service and rebind the list; NOT_LOADED starts an expansion; an ERROR
 * whose status is ERROR_EXPANDING hides the spinner.
 */
package com.weldenia.faraqkitir2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the playlist delivered by the manager's broadcasts and applies it to the activity and to
 * the service.
 */
public class Audio101002$PlaylistManagerReceiver extends BroadcastReceiver {
   /**
    * The screen the broadcasts update; fixed by the constructor.
    */
   final Audio101002 activity;

   public Audio101002$PlaylistManagerReceiver(Audio101002 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.weldenia.faraqkitir2017.Audio101002.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // Computed before activity.playlist is replaced, so it compares the service's list with
         // the old playlist. A null service list counts as a match.
         boolean playlistMatches = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist));
         // The stored repeat and shuffle preferences override whatever the loaded playlist
         // carried.
         RepeatMode repeatMode = this.activity.getRepeatMode();
         PlayOrder playOrder = this.activity.getPlaylistMode();
         // expandPlaylist and savePlaylist also write this slot, so it holds the list published
         // last.
         Playlist playlist = Audio101002_PlaylistManager.getCurrentPlaylist();
         // A null slot leaves the screen untouched.
         if(playlist != null)
         {
            this.activity.playlist = playlist;
            this.activity.playlist.setRepeatMode(repeatMode);
            this.activity.playlist.setPlayOrder(playOrder);
            Audio101002.syncServicePlaylist(this.activity, this.activity.playlist);
            Audio101002.showPlaylist(this.activity, this.activity.getListView());
            this.activity.updateControls();
            // The loaded playlist is saved again right after it is applied.
            this.activity.savePlaylist();
            // playlistMatches holds when the service had no list or one matching the replaced
            // playlist, so the service follows the new one.
            if(playlistMatches) {
               this.activity.audioService.setPlaylist(this.activity.playlist);
               this.activity.audioService.refresh();
            }
            Audio101002.isPlaybackLogEnabled();
            // Refreshes the seek bar, times and play and pause buttons for the new list.
            this.activity.onAudioServiceBound();
            Audio101002.getTag();
            // A paused service that holds this list restarts the blinking indicator.
            if(this.activity.audioService != null && this.activity.canSeek() && this.activity.audioService.getState() == PlayerState.Paused) {
               this.activity.showPausedState();
            }
            Audio101002.isCacheLogEnabled();
         }
      } else if("com.weldenia.faraqkitir2017.Audio101002.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         // When no saved playlist could be loaded, it is expanded from resources instead.
         this.activity.expandPlaylist();
      } else if ("com.weldenia.faraqkitir2017.Audio101002.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
              .equals(action)) {
         // Same steps as LOADED except the save; expandPlaylist already asked the manager to save
         // after expanding.
         boolean playlistMatches = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist));
         RepeatMode repeatMode = this.activity.getRepeatMode();
         PlayOrder playOrder = this.activity.getPlaylistMode();
         Playlist expanded = Audio101002_PlaylistManager.getCurrentPlaylist();
         if(expanded != null) {
            this.activity.playlist = expanded;
            this.activity.playlist.setRepeatMode(repeatMode);
            this.activity.playlist.setPlayOrder(playOrder);
            Audio101002.syncServicePlaylist(this.activity, this.activity.playlist);
            Audio101002.showPlaylist(this.activity, this.activity.getListView());
            this.activity.updateControls();
            if(playlistMatches) {
               this.activity.audioService.setPlaylist(this.activity.playlist);
               this.activity.audioService.refresh();
            }
            Audio101002.isCacheLogEnabled();
         }
         // The spinner is hidden even when no playlist came back.
         this.activity.hideProgressAction();
      } else if(!"com.weldenia.faraqkitir2017.Audio101002.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
              && "com.weldenia.faraqkitir2017.Audio101002.PlaylistManager.broadcast.ERROR".equals(action)) {
         String statusName = intent.getStringExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.STATUS");
         if(statusName != null)
         {
            // valueOf throws for a name that is not a PlaylistStatus constant.
            PlaylistStatus status = PlaylistStatus.valueOf(statusName);
            switch(status) {
            // Only an expansion error hides the spinner; other statuses leave the screen as it is.
            case ERROR_EXPANDING:
               this.activity.hideProgressAction();
               break;
            default:
               break;
            }
         }
      }
   }
}
