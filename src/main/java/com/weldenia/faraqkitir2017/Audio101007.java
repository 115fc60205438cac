/*
 * Runs a single playlist screen: it lists the tracks, binds to AudioService to play them, and
 * keeps the seek bar, time texts, title and play/pause buttons in step with that service. The
 * playlist is either built at once from resource arrays or, when expandable, loaded and expanded
 * by Audio101007_PlaylistManager, whose results arrive through the broadcast receivers registered
 * in onStart and removed in onStop. Shuffle and repeat choices are stored in shared preferences
 * and pushed to both the activity's playlist and the service's. A long press on a row offers
 * setting the track as a ringtone, notification or alarm sound, sharing it, or loading its info
 * into a dialog. The receivers reach back into the package-level fields and static helpers here.
 */
package com.weldenia.faraqkitir2017;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio101007
extends SherlockListActivity
implements View.OnClickListener {
   private static boolean verbose = true;
   /**
    * Shared by all instances; onCreate asks it, with the "classic" key, whether the action bar
    * gets home-as-up.
    */
   private static HomeAsUpResolver themeHelper = new HomeAsUpResolver();
   /**
    * Non-null exactly while registered: onStart creates and registers it, and onStop unregisters
    * and clears it. audioServiceReceiver and ringtoneReceiver follow the same rule.
    */
   private Audio101007$PlaylistManagerReceiver playlistReceiver;
   private LoadTask metadataTask;
   private View trackInfoView;
   /**
    * Scroll offset of the track-info dialog; onSaveInstanceState reads it from the dialog while
    * that shows, and onCreate restores it from the bundle.
    */
   int trackInfoScrollY;
   /**
    * Texts for the track-info dialog, id 2. fillTrackInfo writes them, onPrepareDialog shows each
    * non-empty one, and all survive recreation through the bundle.
    */
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Item whose info is being fetched. While non-null it is saved as GettingTrackInfo, so onCreate
    * treats track info as being restored; postTrackInfo clears it.
    */
   AudioItem pendingItem;
   /**
    * The running info fetch; postTrackInfo clears it and onDestroy cancels it.
    */
   LoadTask currentTask;
   /**
    * A live-stream URI for which isNewHtml answers false, so onPrepareDialog posts an empty result
    * for it instead of fetching. volatile makes writes visible across threads, and the value is
    * saved across recreation.
    */
   volatile String lastBad7Html;
   /**
    * Set when the playlist goes through the playlist manager; it gates saving in onStop and
    * reloading in onRestart.
    */
   private boolean playlistExpandable;
   /**
    * Set only by a fresh onCreate. The first refreshList that finds both a playlist and a service
    * may start track 0, then clears it.
    */
   boolean needsScrollRestore;
   private boolean retainingConfig;
   /**
    * List scroll state from onRestoreInstanceState, applied once in onResume and then cleared.
    */
   private Parcelable listState;
   /**
    * The action-bar refresh item; null before the options menu exists or when no refresh action is
    * needed.
    */
   private MenuItem refreshMenuItem;
   /**
    * Keeps a refresh-progress request made before refreshMenuItem existed, so onCreateOptionsMenu
    * can apply it; it is saved across recreation.
    */
   private boolean showProgressOnReady;
   /**
    * Whether the options menu keeps its refresh item; set for expandable playlists.
    */
   private boolean refreshActionNeeded;
   /**
    * Read by onPrepareDialog and saved across recreation; the dialog's views are filled only while
    * it is true.
    */
   boolean showingTrackInfo;
   /**
    * Added to adapter positions to get playlist indexes, and subtracted when selecting the current
    * track. Example: offset 2 maps row 3 to track 5.
    */
   private int positionOffset;
   Playlist playlist;
   PlaylistLoader playlistLoader;
   SeekBar seekBar;
   TextView currentTimeView;
   private TextView totalTimeView;
   private TextView trackTitleView;
   private ImageView backgroundImage;
   private ImageButton playButton;
   private ImageButton pauseButton;
   /**
    * Last text given to setTrackTitle; the receiver compares it with no_track before blanking the
    * title.
    */
   String statusText;
   /**
    * The player service; onDestroy sets it to null, and the code here tests it for null, directly
    * or through isPlayingPlaylist, before use.
    */
   AudioService audioService;
   private Audio101007$AudioServiceReceiver audioServiceReceiver;
   boolean playerReady;
   AudioCacheService audioCacheService;
   private Audio101007$SetRingtoneReceiver ringtoneReceiver;
   /**
    * -1 means not yet read; onCreate then loads it from ActionBarHelper.
    */
   int themeIndex = -1;
   private StreamType streamType = StreamType.STREAM;
   private Toast toast = null;
   /**
    * Together with bindRequested, guards the player binding: onStart binds only when both are
    * false, playTrack binds when this is false, and onStop unbinds when either is set, then clears
    * both.
    */
   boolean serviceBound = false;
   private boolean bindRequested = false;
   /**
    * Feature switches, all true here: the first four gate the ringtone, notification, alarm and
    * share context-menu entries, and menuEnabled gates the share action provider.
    */
   private boolean ringtoneEnabled = true;
   private boolean notificationEnabled = true;
   private boolean alarmEnabled = true;
   private boolean shareEnabled = true;
   private boolean menuEnabled = true;
   boolean cacheServiceBound = false;
   /**
    * Built with the activity, so it posts to the looper of the thread that created the activity;
    * fetch results and errors reach the screen through it.
    */
   private final Handler mainHandler = new Handler();
   /**
    * Display rotation read at the end of onCreate; -1 until then.
    */
   private int displayRotation = -1;
   /**
    * Both connections hold this activity. playerConnection is used to bind AudioService in onStart
    * and playTrack and to unbind it in onStop.
    */
   private ServiceConnection playerConnection = new PlayerServiceConnection7(this);
   private ServiceConnection cacheConnection = new CacheServiceConnection7(this);
   /**
    * Drives the blinking time text through startBlinking and stopBlinking; startTimeBlink and
    * stopTimeBlink call it.
    */
   MusicControlsHelper musicControls = new MusicControlsHelper(new BlinkHandler(this));
   /**
    * Posted on the seek bar one second after updateSeekBar while the service is playing.
    */
   Runnable seekUpdater = new SeekBarUpdater(this);

   static String formatTime(int i) {
      return TimeFormatter.format(i);
   }

   /**
    * Builds the share text for one item. Example: title "Song", artist "A", no album, year "1999"
    * gives "Song (A, 1999)". For a link item, the URI follows after one space. An item with
    * no title uses its URI alone, and a null item or one with no URI gives an empty string. The
    * result is wrapped in listening_to; an empty one stays empty, so callers use the app label.
    */
   private String describeTrack(AudioItem item) {
      String s;
      if(item != null) {
         s = item.getTitle();
         if(s != null && s.length() > 0) {
            String artist = item.getArtist();
            String album = item.getAlbum();
            String year = item.getYear();
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            // Separators follow the parts present: artist and year give "(A, 1999)", album and
            // year give "(B, 1999)", year alone gives "(1999)".
            if(hasArtist || hasAlbum || hasYear) {
               String details = s + " (";
               if(hasArtist) {
                  details = details + artist;
                  if(hasAlbum) {
                     details = details + ", " + album;
                  }

                  if(hasYear) {
                     details = details + ", " + year;
                  }
               } else if(hasAlbum) {
                  details = details + album;
                  if(hasYear) {
                     details = details + ", " + year;
                  }
               } else if(hasYear) {
                  details = details + year;
               }

               s = details + ")";
            }

            if(item.isLink()) {
               if(s.length() > 0) {
                  s = s + " ";
               }

               s = s + item.getUri();
            }
         } else {
            // A title of "" counts as none, so the URI is used without any details in brackets.
            String uri = item.getUri();
            if(uri != null && uri.length() > 0) {
               s = item.getUri();
            } else {
               s = "";
            }
         }
      } else {
         s = "";
      }

      return s.length() > 0 ? this.getString(R.string.listening_to, s) : "";
   }

   /**
    * type is a RingtoneManager type (ringtone, notification, alarm). A long toast refuses the request when
    * external storage isn't mounted, there is no playlist, the index is out of range, the item is
    * a live stream, or a ringtone is asked for on a device without phone service. Otherwise
    * SetRingtoneService does the work.
    */
   private void setTrackAsSound(int index, int type) {
      if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
         if(this.playlist != null) {
            AudioItem item;
            // An index that isValidIndex rejects leaves item null, which shows the
            // could-not-get-item toast.
            if(this.playlist.isValidIndex(index)) {
               item = this.playlist.getItem(index);
            } else {
               item = null;
            }

            if(item != null) {
               if(item.getType().isLiveStream()) {
                  Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
               } else if(!this.isPhoneAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
                  Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
               } else {
                  // The item, the playlist folder and the RingtoneManager type go to
                  // SetRingtoneService as extras.
                  Intent intent = new Intent(this, SetRingtoneService.class);
                  intent.putExtra("com.weldenia.faraqkitir2017.SetRingtoneService.AUDIO_ITEM", item);
                  intent.putExtra("com.weldenia.faraqkitir2017.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                  intent.putExtra("com.weldenia.faraqkitir2017.SetRingtoneService.RINGTONE_TYPE", type);
                  this.startService(intent);
               }
            } else {
               Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
         } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      } else {
         Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
      }

   }

   /**
    * Asks the playlist manager service to load the saved playlist file. maxAgeMillis is passed on
    * unchanged: onCreate and onRestart give 86400000, and onCreate gives 0 while track info was
    * showing or being fetched. The playlist receiver handles the LOADED and NOT_LOADED broadcasts.
    */
   private void loadPlaylist(long maxAgeMillis) {
      Intent intent = new Intent("com.weldenia.faraqkitir2017.Audio101007.PlaylistManager.action.LOAD", null, this, Audio101007_PlaylistManager.class);
      intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME", "Audio101007_playlist.json");
      intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
      this.startService(intent);
   }

   /**
    * Shows the activity's playlist: the first call creates the PlaylistAdapter and later calls
    * only swap its playlist. It then restores the scroll saved by savePlaylistState and, once
    * after a fresh onCreate, may start playback.
    */
   private void refreshList(ListView view) {
      if(view != null) {
         if(this.getListAdapter() == null) {
            this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio101007));
         } else {
            PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
            if(adapter != null) {
               adapter.setPlaylist(this.playlist);
            }
         }

         SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
         if(preferences != null) {
            int index = preferences.getInt("listIndex", 0);
            int top = preferences.getInt("listTop", 0);
            // The row index and pixel offset come from savePlaylistState; with nothing saved both
            // are 0, the top of the list.
            this.getListView().setSelectionFromTop(index, top);
         }

         // Runs once per fresh onCreate, and only once both a playlist and a service exist; until
         // then the flag stays set for a later call.
         if(this.needsScrollRestore && this.playlist != null && this.audioService != null) {
            boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
            // Track 0 starts when the service is idle, or active on another playlist; a service
            // already on this playlist is left alone.
            if(this.audioService.isIdle() || this.audioService.isActive() && !samePlaylist) {
               this.playTrack(0);
            }

            this.needsScrollRestore = false;
         }
      }

   }

   static void showPlaylist(Audio101007 audio, ListView view) {
      audio.refreshList(view);
   }

   /**
    * Fills the dialog texts from an item and an optional stream status. status is compared by
    * reference with AudioResult.empty(), so that result or null gives the plain title and no
    * stream section. Example: title "Radio" and song "Tune" give "Radio", two line separators,
    * then "Tune". Artist, album and year are blanked in every case, so their sections hide.
    */
   static void fillTrackInfo(Audio101007 audio, AudioItem item, AudioResult status) {
      if(status != null && status != AudioResult.empty()) {
         String property = System.getProperty("line.separator");
         if(status.getSongTitle().length() > 0) {
            audio.trackInfoTitle = item.getTitle() + property + property + status.getSongTitle();
         } else {
            audio.trackInfoTitle = item.getTitle();
         }

         // A non-zero getStatus reads as online and zero as offline; listener counts and bitrate
         // follow, one per line, with no separator after the last.
         audio.trackInfoShoutcast = new StringBuilder()
               .append(status.getStatus() != 0
                     ? audio.getString(R.string.metadata_status_online)
                     : audio.getString(R.string.metadata_status_offline)).append(property)
               .append(audio.getString(R.string.metadata_current_listeners,
                     status.getCurrentListeners(), status.getUniqueListeners())).append(property)
               .append(audio.getString(R.string.metadata_peak_listeners, status.getPeakListeners())).append(property)
               .append(audio.getString(R.string.metadata_max_listeners, status.getMaxListeners())).append(property)
               .append(audio.getString(R.string.metadata_bitrate, status.getBitrate())).toString();
      } else {
         audio.trackInfoTitle = item.getTitle();
         audio.trackInfoShoutcast = "";
      }

      audio.trackInfoArtist = "";
      audio.trackInfoAlbum = "";
      audio.trackInfoYear = "";
      audio.trackInfoDescription = item.getDescription();
   }

   /**
    * Ends the fetch before the result shows: clearing currentTask and pendingItem keeps
    * onSaveInstanceState from saving the item as still being fetched. TrackInfoUpdater then runs
    * through mainHandler.
    */
   private void postTrackInfo(AudioItem item, AudioResult status) {
      this.currentTask = null;
      this.pendingItem = null;
      if(this.mainHandler != null) {
         this.mainHandler.post(new TrackInfoUpdater(this, item, status));
      }

   }

   /**
    * SHUFFLE shows the on icon; SEQUENTIAL and any other order show the off icon.
    */
   private void updateShuffleIndicator(PlayOrder playOrder) {
      ImageView view = (ImageView)this.findViewById(R.id.indicator_shuffle);
      if(view != null) {
         switch(playOrder) {
         case SEQUENTIAL:
            view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            break;
         case SHUFFLE:
            view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
            break;
         default:
            view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            break;
         }
      }

   }

   /**
    * Applies a play order to the activity's playlist and to the service's, updates the indicator
    * and stores the order under PLAYLIST_MODE for getPlaylistMode. The activity's playlist is
    * reshuffled on each SHUFFLE call. A null or empty message shows no toast, as when the options
    * menu calls this.
    */
   private void setPlaylistMode(PlayOrder playOrder, String message) {
      if(this.playlist != null) {
         this.playlist.setPlayOrder(playOrder);
         if(playOrder == PlayOrder.SHUFFLE) {
            this.playlist.shuffle();
         }
      }

      Playlist servicePlaylist;
      if(this.audioService != null) {
         servicePlaylist = this.audioService.getPlaylist();
      } else {
         servicePlaylist = null;
      }

      if(servicePlaylist != null) {
         servicePlaylist.setPlayOrder(playOrder);
         // the service keeps its order when it already shares this playlist's order
         if(playOrder == PlayOrder.SHUFFLE && (this.playlist != null ? !servicePlaylist.hasSameOrder(this.playlist) : true)) {
            servicePlaylist.shuffle();
         }
      }

      this.updateShuffleIndicator(playOrder);
      // A named preferences file that any code in the app can open by this name, unlike the
      // per-activity getPreferences used for list scroll; commit writes before returning.
      SharedPreferences preferences = this.getSharedPreferences("com.weldenia.faraqkitir2017.AudioActivity", 0);
      if(preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if(editor != null) {
            editor.putString("PLAYLIST_MODE", playOrder.name());
            editor.commit();
         }
      }

      if(message != null && message.length() > 0) {
         this.showToast(message);
      }

   }

   private void updateRepeatIndicator(RepeatMode repeatMode) {
      ImageView view = (ImageView)this.findViewById(R.id.indicator_repeat);
      if(view != null) {
         switch(repeatMode) {
         case OFF:
            view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            break;
         case ONE_TRACK:
            view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
            break;
         case ALL_TRACKS:
            view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
            break;
         default:
            view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            break;
         }
      }

   }

   /**
    * Same pattern as setPlaylistMode for repeat: the service first, then the activity's playlist,
    * the indicator, the REPEAT_MODE preference and an optional toast. The service takes the mode
    * directly, not through its playlist.
    */
   private void setRepeatMode(RepeatMode repeatMode, String message) {
      if(this.audioService != null) {
         this.audioService.setRepeatMode(repeatMode);
      }

      if(this.playlist != null) {
         this.playlist.setRepeatMode(repeatMode);
      }

      this.updateRepeatIndicator(repeatMode);
      SharedPreferences preferences = this.getSharedPreferences("com.weldenia.faraqkitir2017.AudioActivity", 0);
      if(preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if(editor != null) {
            editor.putString("REPEAT_MODE", repeatMode.name());
            editor.commit();
         }
      }

      if(message != null && message.length() > 0) {
         this.showToast(message);
      }

   }

   /**
    * Pause shows only while playing and while the service holds this activity's playlist. Play and
    * pause are always opposite.
    */
   private void updatePlayPauseButtons(boolean playing) {
      boolean showPause = playing && this.isPlayingPlaylist();

      if(this.playButton == null) {
         this.playButton = (ImageButton)this.findViewById(R.id.play);
      }

      if(this.playButton != null) {
         if(showPause) {
            this.playButton.setVisibility(View.GONE);
         } else {
            this.playButton.setVisibility(View.VISIBLE);
         }
      }

      if(this.pauseButton == null) {
         this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
      }

      if(this.pauseButton != null) {
         if(showPause) {
            this.pauseButton.setVisibility(View.VISIBLE);
         } else {
            this.pauseButton.setVisibility(View.GONE);
         }
      }

   }

   static boolean logStateEnabled() {
      return true;
   }

   /**
    * True only when the cache service is set, the URI is non-empty and a file exists at the
    * service's path for that URI; a missing service or URI gives false without touching the disk.
    */
   static boolean isCached(Audio101007 audio, String uri) {
      return audio.audioCacheService != null && uri != null && uri.length() > 0 && new File(audio.audioCacheService.getFilePath(uri)).exists();
   }

   /**
    * False for null and for the URI held in lastBad7Html; onPrepareDialog then posts an empty
    * stream result instead of fetching.
    */
   private boolean isNewHtml(String uri) {
      return uri != null && !uri.equals(this.lastBad7Html);
   }

   /**
    * Plays one playlist index through the service. The service gets the activity's playlist, the
    * play action carries TRACK_INDEX, and without a binding the same intent is also used to bind.
    * Nothing happens when the adapter has no item at that index or no service is set.
    */
   private void playTrack(int index) {
      if(this.playlist != null) {
         this.playlist.setCurrentIndex(index);
      }

      if((AudioItem)this.getListAdapter().getItem(index) != null && this.audioService != null) {
         this.audioService.setPlaylist(this.playlist);
         this.audioService.refresh();
         this.audioService.setAutoStart(false);
         Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
         intent.putExtra("com.weldenia.faraqkitir2017.extra.TRACK_INDEX", index);
         this.startService(intent);
         // Dropping the cached title view makes the next updateSeekBar look it up again and reset
         // the title from the service's now-playing text.
         this.trackTitleView = null;
         if(!this.serviceBound) {
            this.bindRequested = true;
            this.bindService(intent, this.playerConnection, BIND_AUTO_CREATE);
         } else {
            this.updateSeekBar();
         }
      }

   }

   static void deliverTrackInfo(Audio101007 audio, AudioItem item, AudioResult status) {
      audio.postTrackInfo(item, status);
   }

   /**
    * Gives a newly loaded playlist to the service while keeping the service's position. If the
    * service holds a different playlist by isSameAs, it returns without touching the
    * service.
    */
   static void syncServicePlaylist(Audio101007 audio, Playlist playlist) {
      if(audio.audioService != null && playlist != null) {
         Playlist current = audio.audioService.getPlaylist();
         if(current != null) {
            Playlist.checkState();
            // The receiver passes audio.playlist itself as playlist, so when the service's
            // playlist already matches it only the player state is copied below.
            if(!current.matches(audio.playlist)) {
               if(!current.isSameAs(playlist)) {
                  return;
               }

               // carry the service's current track over to the new playlist
               int index = current.getCurrentIndex();
               // The service's own index is kept when it still points at the service's current
               // item; otherwise that item is looked up in the new playlist, first as an item and
               // then by URI. Example: the current item moved from 4 to 6, so 6 is set; if it
               // isn't found, -1 leaves the new playlist's index as it was.
               if(index == -1 || !AudioItem.isSameItem(current.getItem(index), audio.audioService.getCurrentItem())) {
                  AudioItem item = audio.audioService.getCurrentItem();
                  if(item != null) {
                     index = playlist.indexOf(item);
                     if(index == -1) {
                        index = playlist.indexOf(item.getUri());
                     }
                  } else {
                     index = -1;
                  }
               }

               if(playlist.isValidIndex(index)) {
                  playlist.setCurrentIndex(index);
               }
            }

            // The player state is copied whether or not the index moved.
            playlist.setPlayerState(audio.audioService.getState());
         }

         audio.audioService.setPlaylist(playlist);
         audio.audioService.refresh();
      }
   }

   static void setPlayPauseButtons(Audio101007 audio, boolean playing) {
      audio.updatePlayPauseButtons(playing);
   }

   /**
    * One Toast is made on first use and reused, with setText before each show.
    */
   private void showToast(String message) {
      if(message != null && message.length() > 0) {
         if(this.toast == null) {
            this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }

         if(this.toast != null) {
            this.toast.setText(message);
            this.toast.show();
         }
      }

   }

   static boolean logPositionEnabled() {
      return false;
   }

   static boolean isNewBadHtml(Audio101007 audio, String uri) {
      return audio.isNewHtml(uri);
   }

   /**
    * The values are RingtoneManager types: TYPE_RINGTONE, TYPE_NOTIFICATION, TYPE_ALARM. Any
    * other value throws IllegalArgumentException.
    */
   private String getRingtoneTypeName(int type) {
      String name;
      switch(type) {
      case RingtoneManager.TYPE_RINGTONE:
         name = this.getString(R.string.ringtone);
         break;
      case RingtoneManager.TYPE_NOTIFICATION:
         name = this.getString(R.string.notification_sound);
         break;
      case RingtoneManager.TYPE_ALARM:
         name = this.getString(R.string.alarm_sound);
         break;
      default:
         throw new IllegalArgumentException("Invalid type: " + type);
      }

      return name;
   }

   private void setTotalTime(String text) {
      if(this.totalTimeView == null) {
         this.totalTimeView = (TextView)this.findViewById(R.id.time_total);
      }

      if(this.totalTimeView != null) {
         this.totalTimeView.setText(text);
      }

   }

   static boolean logNowPlayingEnabled() {
      return true;
   }

   /**
    * Like clearPendingItem, clearCurrentTask, clearNeedsScrollRestore and clearPlaylistLoader, it
    * writes one field of the given activity and returns the value written.
    */
   static int resetTrackInfoScroll(Audio101007 audio) {
      audio.trackInfoScrollY = 0;
      return 0;
   }

   final void setCurrentTime(String text) {
      if(this.currentTimeView == null) {
         this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
      }

      if(this.currentTimeView != null) {
         this.currentTimeView.setText(text);
      }

   }

   static boolean logCacheEnabled() {
      return false;
   }

   static AudioItem clearPendingItem(Audio101007 audio) {
      audio.pendingItem = null;
      return null;
   }

   /**
    * Rebuilds the playlist from resources through the playlist manager. The newly built playlist
    * is placed in the manager's static current slot before the EXPAND intent starts; the intent
    * names the four resource arrays and the file to save to afterwards. If the builder returns
    * null, a toast shows and the list is redrawn with the existing playlist.
    */
   final void expandPlaylist() {
      Intent intent = new Intent("com.weldenia.faraqkitir2017.Audio101007.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio101007_PlaylistManager.class);
      // Play order and repeat mode come from getPlaylistMode and getRepeatMode, so the stored
      // choices carry into the rebuilt playlist.
      Playlist expanded = new PlaylistExpander(this).setId("Audio101007/playlist_545465_499528_101007").setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
      if(expanded != null) {
         Audio101007_PlaylistManager.setCurrentPlaylist(expanded);
         intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILES_RES_ID", R.array.Audio101007_track_files);
         intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio101007_track_titles);
         intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio101007_track_descriptions);
         intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio101007_track_types);
         intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME", "Audio101007_playlist.json");
         intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         this.startService(intent);
         // Shows the spinner now or, before the menu exists, once onCreateOptionsMenu runs; the
         // PLAYLIST_EXPANDED broadcast or an ERROR_EXPANDING status hides it.
         this.showRefreshProgress();
      } else {
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         this.refreshList(this.getListView());
      }

   }

   /**
    * statusText is updated even when the view is missing, so the receivers' no_track checks and
    * onSaveInstanceState see the latest title.
    */
   final void setTrackTitle(String text) {
      this.statusText = text;
      if(this.trackTitleView == null) {
         this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
      }

      if(this.trackTitleView != null) {
         this.trackTitleView.setText(text);
      }

   }

   static LoadTask clearCurrentTask(Audio101007 audio) {
      audio.currentTask = null;
      return null;
   }

   /**
    * Reads REPEAT_MODE from the shared preferences, OFF when unset; valueOf throws if the stored
    * name is not a RepeatMode constant. The fallback to the playlist, then the service, then OFF
    * runs only if no preferences object comes back.
    */
   final RepeatMode getRepeatMode() {
      RepeatMode repeatMode = null;
      SharedPreferences preferences = this.getSharedPreferences("com.weldenia.faraqkitir2017.AudioActivity", 0);
      if(preferences != null) {
         repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
      }

      if(repeatMode == null) {
         if(this.playlist != null) {
            repeatMode = this.playlist.getRepeatMode();
         } else if(this.audioService != null) {
            repeatMode = this.audioService.getRepeatMode();
         } else {
            repeatMode = RepeatMode.OFF;
         }
      }

      return repeatMode;
   }

   /**
    * Same lookup as getRepeatMode, for PLAYLIST_MODE with SEQUENTIAL as the default.
    */
   final PlayOrder getPlaylistMode() {
      PlayOrder playOrder = null;
      SharedPreferences preferences = this.getSharedPreferences("com.weldenia.faraqkitir2017.AudioActivity", 0);
      if(preferences != null) {
         playOrder = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
      }

      if(playOrder == null) {
         if(this.playlist != null) {
            playOrder = this.playlist.getPlayOrder();
         } else if(this.audioService != null) {
            playOrder = this.audioService.getPlayOrder();
         } else {
            playOrder = PlayOrder.SEQUENTIAL;
         }
      }

      return playOrder;
   }

   /**
    * Records the list scroll as the first visible row and that row's top in pixels, for
    * refreshList to restore. Example: row 12 first, scrolled 30 px above the top, stores 12 and
    * -30; with no rows, top is 0. With a playlist, its player state and current index are stored
    * as well.
    */
   private void savePlaylistState() {
      int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
      View firstChild = this.getListView().getChildAt(0);
      int top = firstChild == null ? 0 : firstChild.getTop();
      SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
      if(preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if(editor != null) {
            editor.putInt("listIndex", firstVisiblePosition);
            editor.putInt("listTop", top);
            if(this.playlist != null) {
               editor.putString("playerState", this.playlist.getPlayerState().name());
               editor.putInt("currentTrack", this.playlist.getCurrentIndex());
            }

            editor.commit();
         }
      }

   }

   /**
    * Receivers and controls use this to tell whether the service is on this screen's playlist:
    * both must exist and the playlists must be the same by isSameAs, not by identity.
    */
   final boolean isPlayingPlaylist() {
      return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
   }

   /**
    * Stops blinking and sets the time view visible; nothing happens until setCurrentTime has
    * looked up currentTimeView.
    */
   static void stopTimeBlink(Audio101007 audio) {
      if(audio.musicControls != null && audio.currentTimeView != null) {
         audio.musicControls.stopBlinking();
         audio.currentTimeView.setVisibility(View.VISIBLE);
      }
   }

   /**
    * A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE counts as
    * none. That hides the ringtone menu entry and blocks setting a ringtone.
    */
   private boolean isPhoneAvailable() {
      TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
      return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
   }

   /**
    * Builds the plain-text share intent. With a service that has a track, the text is listening_to
    * over its now-playing text, skipped when that equals no_track, plus the URI of a link item.
    * Otherwise the playlist's current item goes through describeTrack. An empty result falls back
    * to listening_to over the action-bar title.
    */
   private Intent createShareIntent() {
      String text = "";
      if(this.audioService != null && this.audioService.hasTrack()) {
         String nowPlaying = this.audioService.getNowPlayingText();
         if(nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
            text = this.getString(R.string.listening_to, nowPlaying);
         }

         AudioItem item = this.audioService.getCurrentItem();
         if(item != null && item.isLink()) {
            if(text.length() > 0) {
               text = text + " ";
            }

            text = text + item.getUri();
         }
      } else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
         text = this.describeTrack(this.playlist.getCurrentItem());
      }

      String shareText = text.length() == 0 ? this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeIndex)) : text;
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(Intent.EXTRA_TEXT, shareText);
      return intent;
   }

   /**
    * Swaps the refresh item for an indeterminate progress view; before onCreateOptionsMenu has
    * stored the item, the request is kept in showProgressOnReady.
    */
   private void showRefreshProgress() {
      if(this.refreshMenuItem != null) {
         this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         this.showProgressOnReady = false;
      } else {
         this.showProgressOnReady = true;
      }

   }

   /**
    * Looks the seek bar up again when needed, since onStop clears it.
    */
   static void resetSeekBar(Audio101007 audio) {
      if(audio.seekBar == null) {
         audio.seekBar = (SeekBar)audio.findViewById(R.id.seekbar);
      }

      if(audio.seekBar != null) {
         audio.seekBar.setProgress(0);
      }

      audio.setCurrentTime("0:00");
   }

   /**
    * Clears any pending request too, so a later menu creation won't show the spinner.
    */
   final void hideRefreshProgress() {
      if(this.refreshMenuItem != null) {
         this.refreshMenuItem.setActionView(null);
      }

      this.showProgressOnReady = false;
   }

   /**
    * Syncs the seek bar and time texts with the service. The bar is looked up on every call and
    * enabled only while the service plays this playlist; max and progress then come from the
    * service, a position or duration of -1 shows 0:00, and seekUpdater is posted one second later
    * while playing. A new SeekListener is attached each time.
    */
   final void updateSeekBar() {
      this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
      if(this.seekBar != null) {
         if(this.audioService != null && this.isPlayingPlaylist()) {
            this.seekBar.setEnabled(true);
            if(this.audioService.hasTrack()) {
               this.seekBar.setMax(this.audioService.getDuration());
               // A null title view here means playTrack or onStop dropped it, so the title is
               // refreshed from the service.
               if(this.trackTitleView == null) {
                  this.setTrackTitle(this.audioService.getNowPlayingText());
               }

               int position = this.audioService.getPosition();
               if(position != -1) {
                  this.seekBar.setProgress(position);
                  this.setCurrentTime(TimeFormatter.format(position));
               } else {
                  this.seekBar.setProgress(0);
                  this.setCurrentTime("0:00");
               }

               int duration = this.audioService.getDuration();
               if(duration != -1) {
                  this.setTotalTime(TimeFormatter.format(duration));
               } else {
                  this.setTotalTime("0:00");
               }

               if(this.audioService.isPlaying()) {
                  this.seekBar.postDelayed(this.seekUpdater, 1000L);
               }
            } else {
               this.seekBar.setProgress(0);
            }

            this.seekBar.setOnSeekBarChangeListener(new SeekListener(this));
            this.updatePlayPauseButtons(this.audioService.isPlaying());
         } else {
            this.seekBar.setEnabled(false);
         }
      }

   }

   /**
    * The intent carries only the filename, so the playlist must be placed in the manager's static
    * slot before the service starts.
    */
   final void savePlaylist() {
      Intent intent = new Intent("com.weldenia.faraqkitir2017.Audio101007.PlaylistManager.action.SAVE", null, this, Audio101007_PlaylistManager.class);
      intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME", "Audio101007_playlist.json");
      Audio101007_PlaylistManager.setCurrentPlaylist(this.playlist);
      this.startService(intent);
   }

   static void startTimeBlink(Audio101007 audio) {
      if(audio.musicControls != null) {
         audio.musicControls.startBlinking();
      }
   }

   /**
    * Sets both indicators from the stored preferences, not from the playlist.
    */
   static void updateIndicators(Audio101007 audio) {
      audio.updateShuffleIndicator(audio.getPlaylistMode());
      audio.updateRepeatIndicator(audio.getRepeatMode());
   }

   static void playFirstTrack(Audio101007 audio) {
      audio.playTrack(0);
   }

   static boolean clearNeedsScrollRestore(Audio101007 audio) {
      audio.needsScrollRestore = false;
      return false;
   }

   static PlaylistLoader clearPlaylistLoader(Audio101007 audio) {
      audio.playlistLoader = null;
      return null;
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onBackPressed() {
      ActivityTracker.onBackPressed(this);
      super.onBackPressed();
   }

   @Override
   public void onClick(View view) {
      if(view != null) {
         int id = view.getId();
         if(id == R.id.play) {
            if(this.audioService != null) {
               // Play hands the activity's playlist to the service and plays its current index, or
               // 0 without a playlist; nothing happens while no service is set.
               this.audioService.setPlaylist(this.playlist);
               this.audioService.refresh();
               Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
               intent.putExtra("com.weldenia.faraqkitir2017.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
               intent.putExtra("com.weldenia.faraqkitir2017.extra.PLAYER_TYPE", 0);
               this.startService(intent);
            }
         } else if(id == R.id.pause) {
            if(this.audioService != null) {
               this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
         } else if(id == R.id.stop) {
            if(this.audioService != null) {
               this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
         } else if(id == R.id.prev) {
            // When the service plays this playlist, prev and next go to it; otherwise only the
            // local playlist's cursor moves and the list is redrawn, without playback.
            if(this.isPlayingPlaylist()) {
               this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
            } else if(this.playlist != null) {
               this.playlist.previous();
               BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
               if(adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if(id == R.id.next) {
            if(this.isPlayingPlaylist()) {
               this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
            } else if(this.playlist != null) {
               this.playlist.skip(SkipReason.MANUAL);
               BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
               if(adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if(id == R.id.indicator_shuffle_box) {
            // Toggles by the stored order, so any order other than SEQUENTIAL switches to
            // SEQUENTIAL.
            if(this.getPlaylistMode() == PlayOrder.SEQUENTIAL) {
               this.setPlaylistMode(PlayOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
            } else {
               this.setPlaylistMode(PlayOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
            }
         } else if(id == R.id.indicator_repeat_box) {
            RepeatMode repeatMode = this.getRepeatMode();
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each with its toast.
            switch(repeatMode) {
            case OFF:
               this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
               break;
            case ONE_TRACK:
               this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
               break;
            case ALL_TRACKS:
               this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
               break;
            default:
               break;
            }
         }
      }

   }

   /**
    * Item ids carry the adapter position and group ids carry the action. positionOffset turns the
    * id back into a playlist index. Group 3 sets the alarm sound with TYPE_ALARM.
    */
   @Override
   public boolean onContextItemSelected(android.view.MenuItem item) {
      int itemId = item.getItemId();
      boolean handled;
      if(itemId != -1) {
         // The item id is the adapter position given in onCreateContextMenu; an id of -1 goes to
         // the superclass.
         int index = this.positionOffset + itemId;
         switch(item.getGroupId()) {
         case 1:
            if(this.ringtoneEnabled) {
               this.setTrackAsSound(index, RingtoneManager.TYPE_RINGTONE);
            }
            break;
         case 2:
            if(this.notificationEnabled) {
               this.setTrackAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
         case 3:
            if(this.alarmEnabled) {
               this.setTrackAsSound(index, RingtoneManager.TYPE_ALARM);
            }
            break;
         case 4:
            // Sharing one row uses describeTrack on that item, with the same fallback to the
            // action-bar title as createShareIntent.
            if(this.shareEnabled) {
               Intent intent;
               if(this.playlist != null) {
                  AudioItem selected = this.playlist.getItem(index);
                  if(selected != null) {
                     String description = this.describeTrack(selected);
                     String shareText = description.length() == 0
                           ? this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeIndex)) : description;
                     intent = new Intent(Intent.ACTION_SEND);
                     intent.setType("text/plain");
                     intent.putExtra(Intent.EXTRA_TEXT, shareText);
                  } else {
                     Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                     intent = null;
                  }
               } else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                  intent = null;
               }

               if(intent != null) {
                  this.startActivity(intent);
               }
            }
            break;
         case 6:
            if(this.playlist != null) {
               AudioItem selected = this.playlist.getItem(index);
               if(selected != null) {
                  selected.getType().isLiveStream();
                  // The chosen item is remembered, and showing dialog 3 makes onPrepareDialog
                  // start the matching fetch.
                  this.pendingItem = selected;
                  this.showDialog(3);
               }
            }
            break;
         case 11:
            if(this.playlist != null) {
               AudioItem selected = this.playlist.getItem(index);
               if(selected != null && selected.isCacheable() && !selected.getType().isLiveStream()) {
                  // Groups 11 and 12 differ only in the last download argument and the AUTOPLAY
                  // extra. A set cache service is called directly and break skips the intent;
                  // otherwise AudioCacheService starts with a DOWNLOAD intent. Live streams and
                  // items that aren't cacheable are skipped.
                  if(this.audioCacheService != null) {
                     this.audioCacheService.download(selected.getUri(), false, true);
                     break;
                  }

                  Intent intent = new Intent("com.weldenia.faraqkitir2017.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                  intent.putExtra("com.weldenia.faraqkitir2017.extra.FROM_URI", selected.getUri());
                  intent.putExtra("com.weldenia.faraqkitir2017.extra.AUTOPLAY", true);
                  this.startService(intent);
               }
            }
            break;
         case 12:
            if(this.playlist != null) {
               AudioItem selected = this.playlist.getItem(index);
               if(selected != null && selected.isCacheable() && !selected.getType().isLiveStream()) {
                  if(this.audioCacheService != null) {
                     this.audioCacheService.download(selected.getUri(), false, false);
                     break;
                  }

                  Intent intent = new Intent("com.weldenia.faraqkitir2017.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                  intent.putExtra("com.weldenia.faraqkitir2017.extra.FROM_URI", selected.getUri());
                  intent.putExtra("com.weldenia.faraqkitir2017.extra.AUTOPLAY", false);
                  this.startService(intent);
               }
            }
            break;
         case 13:
            // Cancelling needs the cache service; without it nothing happens.
            if(this.playlist != null && this.audioCacheService != null) {
               AudioItem selected = this.playlist.getItem(index);
               if(selected != null) {
                  this.audioCacheService.cancelDownload(selected.getUri());
               }
            }
            break;
         case 14:
            this.playTrack(index);
            break;
         case 15:
            this.playTrack(index);
            break;
         case 16:
            // Pause and stop act only on the service's current track of this playlist, so choosing
            // them on any other row does nothing.
            if(this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
               this.audioService.refresh();
               this.audioService.setAutoStart(false);
               this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
            break;
         case 17:
            if(this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
               this.audioService.refresh();
               this.audioService.setAutoStart(false);
               this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
            break;
         case 18:
            if(this.audioService != null && this.playlist != null) {
               boolean changed;
               // Rewinding the current track seeks the service to 0 and resets its cached
               // position; for any other row only the cached position is reset. Without a cache
               // service that other case changes nothing and the list isn't redrawn.
               if(this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                  this.audioService.refresh();
                  this.audioService.setAutoStart(false);
                  this.audioService.seekTo(0);
                  if(this.audioCacheService != null) {
                     this.audioCacheService.setPosition(this.playlist.getItemUri(index), 0);
                  }

                  changed = true;
               } else if(this.audioCacheService != null) {
                  this.audioCacheService.setPosition(this.playlist.getItemUri(index), 0);
                  changed = true;
               } else {
                  changed = false;
               }

               if(changed) {
                  BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                  if(adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               }
            }
            break;
         case 19:
            if(this.playlist != null) {
               AudioItem selected = this.playlist.getItem(index);
               if(selected != null) {
                  // Deletion mirrors the download groups: a direct call when the cache service is
                  // set, else a DELETE intent to AudioCacheService.
                  if(this.audioCacheService != null) {
                     this.audioCacheService.deleteCached(selected.getUri());
                     break;
                  }

                  Intent intent = new Intent("com.weldenia.faraqkitir2017.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                  intent.putExtra("com.weldenia.faraqkitir2017.extra.FROM_URI", selected.getUri());
                  this.startService(intent);
               }
            }
            break;
         default:
            // Unknown groups return the superclass answer. Every listed group counts as handled,
            // even when a feature flag or a null check meant nothing was done.
            return super.onContextItemSelected(item);
         }

         handled = true;
      } else {
         handled = super.onContextItemSelected(item);
      }

      return handled;
   }

   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      this.setContentView(R.layout.audio_list);
      // The music-controls stub is inflated before any button lookup, so the lookups below find
      // its views.
      ViewStub stub = (ViewStub)this.findViewById(R.id.music_controls);
      if(stub != null) {
         stub.setLayoutResource(R.layout.music_controls);
         stub.setInflatedId(-1);
         View controls = stub.inflate();
         if(controls == null) {
            stub.setVisibility(View.GONE);
         } else {
            TextView titleView = (TextView)controls.findViewById(R.id.track_title);
            if(titleView != null) {
               try {
                  titleView.setTextColor(ColorParser.parse("#bebebe"));
               } catch (IllegalArgumentException e) {
                  // keep the layout's text color
               }
            }
         }
      }

      if(this.playButton == null) {
         this.playButton = (ImageButton)this.findViewById(R.id.play);
      }

      if(this.playButton != null) {
         this.playButton.setOnClickListener(this);
      }

      if(this.pauseButton == null) {
         this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
      }

      if(this.pauseButton != null) {
         this.pauseButton.setOnClickListener(this);
      }

      ImageButton prevButton = (ImageButton)this.findViewById(R.id.prev);
      if(prevButton != null) {
         prevButton.setOnClickListener(this);
      }

      ImageButton nextButton = (ImageButton)this.findViewById(R.id.next);
      if(nextButton != null) {
         nextButton.setOnClickListener(this);
      }

      View shuffleBox = this.findViewById(R.id.indicator_shuffle_box);
      if(shuffleBox != null) {
         shuffleBox.setOnClickListener(this);
      }

      View repeatBox = this.findViewById(R.id.indicator_repeat_box);
      if(repeatBox != null) {
         repeatBox.setOnClickListener(this);
      }

      if(this.themeIndex == -1) {
         this.themeIndex = ActionBarHelper.getThemeIndex(this);
      }

      ActionBar actionBar = this.getSupportActionBar();
      if(actionBar != null) {
         ActionBarHelper.applyActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
         ActionBarHelper.applyTheme(this, actionBar, this.themeIndex);
      }

      ListView listView = this.getListView();
      this.registerForContextMenu(listView);
      this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
      if(this.backgroundImage != null) {
         ImageLoader.load(this.backgroundImage, this.getResources(), R.drawable.audio101007_background_image);
      }

      boolean restoringTrackInfo;
      // On recreation the track-info texts, title and refresh flags come back from the bundle
      // written by onSaveInstanceState.
      if(bundle != null) {
         boolean wasShowingTrackInfo = this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
         this.lastBad7Html = bundle.getString("LastBad7Html");
         String message = "got mLastBad7Html: " + this.lastBad7Html;
         this.pendingItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
         // True when a fetch was pending or the dialog was showing; it selects the 0 max age for
         // loadPlaylist below.
         restoringTrackInfo = this.pendingItem != null ? true : wasShowingTrackInfo;
         this.trackInfoTitle = bundle.getString("TrackInfoTitle");
         this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
         this.trackInfoArtist = bundle.getString("TrackInfoArtist");
         this.trackInfoYear = bundle.getString("TrackInfoYear");
         this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
         this.trackInfoDescription = bundle.getString("TrackInfoDescription");
         this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
         this.statusText = bundle.getString("StatusText");
         if(this.statusText != null) {
            this.setTrackTitle(this.statusText);
         }

         this.showProgressOnReady = bundle.getBoolean("StartProgressWhenActionReady");
         this.refreshActionNeeded = bundle.getBoolean("NeedRefreshAction");
         this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
      } else {
         restoringTrackInfo = false;
      }

      // Only a fresh start may auto-play track 0 in refreshList.
      this.needsScrollRestore = bundle == null;
      // When the manager isn't already loading or expanding, this screen starts the work;
      // otherwise it waits for the receiver and only restores the flags and the spinner.
      if(!Audio101007_PlaylistManager.isLoadingOrExpanding(this)) {
         this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio101007_track_types, R.array.Audio101007_track_files);
         if(this.playlistExpandable) {
            this.refreshActionNeeded = true;
            // An expandable playlist is loaded from the saved file with a max age of 86400000 ms,
            // or 0 while track info is involved; the playlist then arrives through the receiver.
            this.loadPlaylist(!this.showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
         } else {
            // A playlist that isn't expandable is built at once from the four resource arrays and
            // shown without the manager.
            this.playlist = new PlaylistExpander(this).setId("Audio101007/playlist_545465_499528_101007")
                  .setTracks(this, R.array.Audio101007_track_files, R.array.Audio101007_track_titles,
                        R.array.Audio101007_track_descriptions, R.array.Audio101007_track_types)
                  .setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode())
                  .setOwner(this.getClass().getName()).build();
            this.refreshList(listView);
         }
      } else {
         if(bundle == null) {
            // On a fresh start while the manager is busy, both flags come from isExpandable; on
            // recreation they were read from the bundle.
            this.refreshActionNeeded = this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio101007_track_types, R.array.Audio101007_track_files);
         }

         if(Audio101007_PlaylistManager.isExpanding(this)) {
            this.showRefreshProgress();
         }
      }

      this.setVolumeControlStream(3);
      ActivityTracker.onCreate(this, (LinearLayout)this.findViewById(R.id.contentLayout));
      ScreenHelper.init(this);
      Display display = ((WindowManager)this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
      if(display != null) {
         this.displayRotation = display.getRotation();
      }

   }

   @Override
   public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
      super.onCreateContextMenu(menu, view, info);
      AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)info;
      // Items carry the adapter position as item id and the action as group id;
      // onContextItemSelected adds positionOffset again. An invalid index adds no items.
      int index = menuInfo.position + this.positionOffset;
      if(this.playlist != null && this.playlist.isValidIndex(index)) {
         AudioItem item = this.playlist.getItem(index);
         if(item != null) {
            menu.setHeaderTitle(item.getTitle());
            menu.add(6, menuInfo.position, 0, R.string.audio_context_menu_track_info);
         } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         // The ringtone entry is offered only with phone service, matching the check in
         // setTrackAsSound.
         if(this.ringtoneEnabled && this.isPhoneAvailable()) {
            menu.add(1, menuInfo.position, 0, R.string.audio_context_menu_ringtone);
         }

         if(this.notificationEnabled) {
            menu.add(2, menuInfo.position, 0, R.string.audio_context_menu_notification_sound);
         }

         if(this.alarmEnabled) {
            menu.add(3, menuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
         }

         if(this.shareEnabled) {
            menu.add(4, menuInfo.position, 0, R.string.audio_context_menu_share);
         }
      }

   }

   @Override
   protected Dialog onCreateDialog(int id) {
      // Managed dialogs: 0 is the about dialog, 2 the track info and 3 the progress shown while
      // info loads. Each is created once and onPrepareDialog runs before every showing, which is
      // where contents are filled.
      Dialog dialog;
      switch(id) {
      case 0:
         dialog = AboutDialogHelper.createAboutDialog(this);
         break;
      case 2:
         // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its text
         // fields and scroll view.
         this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
         dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView)
               .setPositiveButton(android.R.string.ok, new TrackInfoOkListener7(this)).setOnCancelListener(new TrackInfoCancelListener7(this)).create();
         break;
      case 3: {
         ProgressDialog progressDialog = new ProgressDialog(this);
         dialog = progressDialog;
         progressDialog.setMessage(this.getString(R.string.getting_track_info));
         progressDialog.setIndeterminate(true);
         progressDialog.setOnCancelListener(new GettingTrackInfoCancelListener7(this));
         break;
      }
      default:
         dialog = super.onCreateDialog(id);
         break;
      }

      return dialog;
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // The share provider gets its intent when the menu is created, so the text reflects the
      // track at that moment.
      MenuInflater inflater = this.getSupportMenuInflater();
      inflater.inflate(R.menu.audio_list_options_menu, menu);
      if(this.menuEnabled) {
         MenuItem shareItem = menu.findItem(R.id.share);
         if(shareItem != null) {
            ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
            if(provider != null) {
               provider.setShareHistoryFileName("share_history.xml");
               provider.setShareIntent(this.createShareIntent());
            }
         }
      } else {
         menu.removeItem(R.id.share);
      }

      inflater.inflate(R.menu.default_options_menu, menu);
      // The refresh item is kept only when a refresh action is needed; a spinner requested earlier
      // is applied now.
      if(this.refreshActionNeeded) {
         this.refreshMenuItem = menu.findItem(R.id.refresh);
         if(this.showProgressOnReady) {
            this.showRefreshProgress();
         }
      } else {
         this.refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }

      return super.onCreateOptionsMenu(menu);
   }

   @Override
   protected void onDestroy() {
      ActivityTracker.onDestroy(this);
      super.onDestroy();
      AudioService service = this.audioService;
      // Cancels a running info fetch and drops the pending item along with the service reference.
      if(this.currentTask != null) {
         this.currentTask.cancel(true);
         this.currentTask = null;
      }

      this.pendingItem = null;
      this.audioService = null;
      // The background view's drawables are cleared and the reference dropped.
      if(this.backgroundImage != null) {
         this.backgroundImage.setImageDrawable(null);
         this.backgroundImage.setBackgroundDrawable(null);
         this.backgroundImage = null;
      }

   }

   @Override
   protected void onListItemClick(ListView listView, View view, int position, long id) {
      // Tapping a row plays it; a negative mapped index is ignored.
      int index = this.positionOffset + position;
      if(index >= 0) {
         this.playTrack(index);
      }

      super.onListItemClick(listView, view, position, id);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled;
      switch(item.getItemId()) {
      case R.id.stop:
         if(this.audioService != null) {
            this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
         }

         handled = true;
         break;
      case R.id.refresh:
         // Refresh saves the list scroll first, so refreshList can restore it when the expanded
         // playlist arrives.
         this.savePlaylistState();
         this.expandPlaylist();
         handled = true;
         break;
      case R.id.share:
         this.startActivity(this.createShareIntent());
         handled = true;
         break;
      case R.id.shuffle_mode_on:
         // Shuffle items report false, so the item still goes on to handleHomeSelected and the
         // superclass.
         this.setPlaylistMode(PlayOrder.SHUFFLE, null);
         handled = false;
         break;
      case R.id.shuffle_mode_off:
         this.setPlaylistMode(PlayOrder.SEQUENTIAL, null);
         handled = false;
         break;
      case R.id.repeat_mode_off:
         // Repeat items act only when a playlist exists; otherwise they fall through as unhandled.
         if(this.playlist != null) {
            this.setRepeatMode(RepeatMode.OFF, null);
            handled = true;
            break;
         }

         handled = false;
         break;
      case R.id.repeat_mode_single:
         if(this.playlist != null) {
            this.setRepeatMode(RepeatMode.ONE_TRACK, null);
            handled = true;
            break;
         }

         handled = false;
         break;
      case R.id.repeat_mode_all:
         if(this.playlist != null) {
            this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
            handled = true;
            break;
         }

         handled = false;
         break;
      case R.id.goto_current_track:
         if(this.isPlayingPlaylist() && this.audioService.getCurrentItem() != null) {
            // Selects the service's current index minus positionOffset; with nothing playing from
            // this playlist a toast shows instead. Either way the item counts as handled.
            this.getListView().setSelection(this.audioService.getPlaylist().getCurrentIndex() - this.positionOffset);
         } else

         Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
         handled = true;
         break;
      default:
         handled = false;
         break;
      }

      return handled || ActionBarHelper.handleHomeSelected(this, item) || super.onOptionsItemSelected(item);
   }

   @Override
   protected void onPause() {
      ActivityTracker.onPause(this);
      super.onPause();
      // List scroll is saved on every pause for refreshList to restore.
      this.savePlaylistState();
      this.retainingConfig = false;
   }

   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      if(id == 2) {
         // The sections are filled only while showingTrackInfo is set. The title falls back to
         // track_has_no_title; each other section's heading, line view and text show together when
         // its text is non-empty and hide together otherwise. After fillTrackInfo, artist, album
         // and year are empty and hide.
         if(this.showingTrackInfo && this.trackInfoView != null) {
            TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
            if(titleText != null) {
               if(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                  titleText.setText(this.trackInfoTitle);
               } else {
                  titleText.setText(this.getString(R.string.track_has_no_title));
               }
            }

            View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
            if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
               if(artistHeading != null) {
                  artistHeading.setVisibility(View.VISIBLE);
               }

               if(artistLine != null) {
                  artistLine.setVisibility(View.VISIBLE);
               }

               if(artistText != null) {
                  artistText.setText(this.trackInfoArtist);
                  artistText.setVisibility(View.VISIBLE);
               }
            } else {
               if(artistHeading != null) {
                  artistHeading.setVisibility(View.GONE);
               }

               if(artistLine != null) {
                  artistLine.setVisibility(View.GONE);
               }

               if(artistText != null) {
                  artistText.setVisibility(View.GONE);
               }
            }

            View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
            View albumLine = this.trackInfoView.findViewById(R.id.album_line);
            TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
            if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
               if(albumHeading != null) {
                  albumHeading.setVisibility(View.VISIBLE);
               }

               if(albumLine != null) {
                  albumLine.setVisibility(View.VISIBLE);
               }

               if(albumText != null) {
                  albumText.setText(this.trackInfoAlbum);
                  albumText.setVisibility(View.VISIBLE);
               }
            } else {
               if(albumHeading != null) {
                  albumHeading.setVisibility(View.GONE);
               }

               if(albumLine != null) {
                  albumLine.setVisibility(View.GONE);
               }

               if(albumText != null) {
                  albumText.setVisibility(View.GONE);
               }
            }

            View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
            View yearLine = this.trackInfoView.findViewById(R.id.year_line);
            TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
            if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
               if(yearHeading != null) {
                  yearHeading.setVisibility(View.VISIBLE);
               }

               if(yearLine != null) {
                  yearLine.setVisibility(View.VISIBLE);
               }

               if(yearText != null) {
                  yearText.setText(this.trackInfoYear);
                  yearText.setVisibility(View.VISIBLE);
               }
            } else {
               if(yearHeading != null) {
                  yearHeading.setVisibility(View.GONE);
               }

               if(yearLine != null) {
                  yearLine.setVisibility(View.GONE);
               }

               if(yearText != null) {
                  yearText.setVisibility(View.GONE);
               }
            }

            View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
            if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
               if(shoutcastHeading != null) {
                  shoutcastHeading.setVisibility(View.VISIBLE);
               }

               if(shoutcastLine != null) {
                  shoutcastLine.setVisibility(View.VISIBLE);
               }

               if(shoutcastText != null) {
                  shoutcastText.setText(this.trackInfoShoutcast);
                  shoutcastText.setVisibility(View.VISIBLE);
               }
            } else {
               if(shoutcastHeading != null) {
                  shoutcastHeading.setVisibility(View.GONE);
               }

               if(shoutcastLine != null) {
                  shoutcastLine.setVisibility(View.GONE);
               }

               if(shoutcastText != null) {
                  shoutcastText.setVisibility(View.GONE);
               }
            }

            View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
            TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
            if(this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
               if(descriptionHeading != null) {
                  descriptionHeading.setVisibility(View.VISIBLE);
               }

               if(descriptionLine != null) {
                  descriptionLine.setVisibility(View.VISIBLE);
               }

               if(descriptionText != null) {
                  descriptionText.setText(this.trackInfoDescription);
                  descriptionText.setVisibility(View.VISIBLE);
                  ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                  if(scrollView != null) {
                     // The scroll restore is posted to the scroll view rather than run at once,
                     // and only when the description shows.
                     scrollView.post(new PlayerScrollRunnableA(this, scrollView));
                  }
               }
            } else {
               if(descriptionHeading != null) {
                  descriptionHeading.setVisibility(View.GONE);
               }

               if(descriptionLine != null) {
                  descriptionLine.setVisibility(View.GONE);
               }

               if(descriptionText != null) {
                  descriptionText.setVisibility(View.GONE);
               }
            }
         }
      } else if(id == 3) {
         AudioItem item = this.pendingItem;
         if(item != null) {
            // Dialog 3 starts a fetch for the pending item and keeps its task in currentTask.
            // Items that aren't live streams are read through an asset file descriptor when
            // isAsset is true, otherwise from their URI.
            if(item.getType().isLiveStream()) {
               // live streams get their info from the server status page unless it failed before
               if(this.isNewHtml(item.getUri())) {
                  this.pendingItem = item;
                  StreamInfoCallback7 callback = new StreamInfoCallback7(this, item);
                  MetadataFetchTask fetchTask = new MetadataFetchTask(callback);
                  this.currentTask = fetchTask;
                  fetchTask.execute(new String[]{item.getUri()});
               } else {
                  this.postTrackInfo(item, AudioResult.empty());
               }
            } else {
               this.pendingItem = item;
               TrackInfoFetchCallback callback = new TrackInfoFetchCallback(this, item);
               if(item.isAsset()) {
                  MetadataLoadTask loadTask = new MetadataLoadTask(callback);
                  this.currentTask = loadTask;
                  try {
                     String uri = item.getUri();
                     String folder = this.playlist != null ? this.playlist.getFolder() : null;
                     // Example: folder "audio" and uri "a.mp3" give "audio/a.mp3"; a null or empty
                     // folder uses the uri alone.
                     String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                     loadTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(path)});
                  } catch (IOException e) {
                     // A failed openFd clears the fetch state and reports through
                     // TrackInfoError7, which shows the basic title and description.
                     e.printStackTrace();
                     this.currentTask = null;
                     this.pendingItem = null;
                     if(this.mainHandler != null) {
                        this.mainHandler.post(new TrackInfoError7(this, item));
                     }
                  }
               } else {
                  LocalTrackTask localTask = new LocalTrackTask(callback);
                  this.currentTask = localTask;
                  localTask.execute(new String[]{item.getUri()});
               }
            }
         } else if(this.mainHandler != null) {
            // With no pending item, NoTrackRunnable is posted instead of starting a fetch.
            this.mainHandler.post(new NoTrackRunnable(this));
         }
      }

   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      // Checks the submenu entries that match the stored order and repeat mode; a repeat mode
      // other than the three known ones checks repeat off.
      MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
      if(shuffleItem != null) {
         SubMenu subMenu = shuffleItem.getSubMenu();
         if(subMenu != null) {
            MenuItem checkedItem = subMenu.findItem(this.getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
            if(checkedItem != null) {
               checkedItem.setChecked(true);
            }
         }
      }

      MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
      if(repeatItem != null) {
         SubMenu subMenu = repeatItem.getSubMenu();
         if(subMenu != null) {
            RepeatMode repeatMode = this.getRepeatMode();
            int itemId;
            switch(repeatMode) {
            case OFF:
               itemId = R.id.repeat_mode_off;
               break;
            case ONE_TRACK:
               itemId = R.id.repeat_mode_single;
               break;
            case ALL_TRACKS:
               itemId = R.id.repeat_mode_all;
               break;
            default:
               itemId = R.id.repeat_mode_off;
               break;
            }

            MenuItem checkedItem = subMenu.findItem(itemId);
            if(checkedItem != null) {
               checkedItem.setChecked(true);
            }
         }
      }

      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   protected void onRestart() {
      super.onRestart();
      // Only an expandable playlist is refreshed on return. The stored manager status chooses
      // between expanding again and reloading the saved file with a max age of 86400000 ms; other
      // statuses do nothing.
      if(this.playlistExpandable) {
         ActivityTracker.onRestart();
         PlaylistStatus status = Audio101007_PlaylistManager.readStoredStatus(this);
         if(status == PlaylistStatus.EXPANDED) {
            this.expandPlaylist();
         } else if(status == PlaylistStatus.SAVED) {
            this.loadPlaylist(86400000L);
         }
      }

   }

   @Override
   protected void onRestoreInstanceState(Bundle bundle) {
      super.onRestoreInstanceState(bundle);
      // Applied in onResume and then dropped, so it is used once.
      this.listState = bundle.getParcelable("listState");
   }

   @Override
   protected void onResume() {
      super.onResume();
      if(this.listState != null) {
         this.getListView().onRestoreInstanceState(this.listState);
         this.listState = null;
      }

      ActivityTracker.onResume(this);
   }

   @Override
   public Object onRetainNonConfigurationInstance() {
      this.retainingConfig = true;
      return super.onRetainNonConfigurationInstance();
   }

   @Override
   public void onSaveInstanceState(Bundle bundle) {
      super.onSaveInstanceState(bundle);
      this.listState = this.getListView().onSaveInstanceState();
      bundle.putParcelable("listState", this.listState);
      // A pending fetch item is saved, so onCreate treats the info dialog as being restored.
      if(this.pendingItem != null) {
         bundle.putParcelable("GettingTrackInfo", this.pendingItem);
      }

      bundle.putString("LastBad7Html", this.lastBad7Html);
      bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
      // The scroll offset is read from the dialog only while it shows; otherwise no
      // TrackInfoScrollY is written.
      if(this.showingTrackInfo && this.trackInfoView != null) {
         View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
         if(scrollView != null) {
            this.trackInfoScrollY = scrollView.getScrollY();
            bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
         }
      }

      bundle.putString("TrackInfoTitle", this.trackInfoTitle);
      bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
      bundle.putString("TrackInfoArtist", this.trackInfoArtist);
      bundle.putString("TrackInfoYear", this.trackInfoYear);
      bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
      bundle.putString("TrackInfoDescription", this.trackInfoDescription);
      bundle.putBoolean("StartProgressWhenActionReady", this.showProgressOnReady);
      bundle.putBoolean("NeedRefreshAction", this.refreshActionNeeded);
      bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
      bundle.putString("StatusText", this.statusText);
   }

   @Override
   protected void onStart() {
      super.onStart();
      ActivityTracker.onStart(this);
      ActionBarHelper.updateActionBar(this.getSupportActionBar(), this.themeIndex);
      this.streamType = PodcastPreferences.getStreamType(this);
      // Binds only when neither a connection nor a pending bind exists; the START intent carries
      // PLAYER_TYPE 0.
      if(!this.serviceBound && !this.bindRequested) {
         this.bindRequested = true;
         Intent intent = new Intent("com.weldenia.faraqkitir2017.audio.action.START", null, this, AudioService.class);
         intent.putExtra("com.weldenia.faraqkitir2017.extra.PLAYER_TYPE", 0);
         this.bindService(intent, this.playerConnection, BIND_AUTO_CREATE);
      }

      // Each receiver is registered only when not already held, and onStop unregisters and clears
      // it, so there is one registration per start.
      if(this.audioServiceReceiver == null) {
         IntentFilter filter = new IntentFilter("com.weldenia.faraqkitir2017.broadcast.STATE_CHANGED");
         filter.addAction("com.weldenia.faraqkitir2017.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.weldenia.faraqkitir2017.broadcast.POSITION_CHANGED");
         filter.addAction("com.weldenia.faraqkitir2017.broadcast.TRACK_CHANGED");
         filter.addAction("com.weldenia.faraqkitir2017.broadcast.ERROR");
         filter.addCategory("android.intent.category.DEFAULT");
         this.audioServiceReceiver = new Audio101007$AudioServiceReceiver(this);
         if(this.audioServiceReceiver != null) {
            this.registerReceiver(this.audioServiceReceiver, filter);
         }
      }

      if(this.ringtoneReceiver == null) {
         IntentFilter filter = new IntentFilter("com.weldenia.faraqkitir2017.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.weldenia.faraqkitir2017.SetRingtoneService.ERROR");
         filter.addCategory("android.intent.category.DEFAULT");
         this.ringtoneReceiver = new Audio101007$SetRingtoneReceiver(this);
         if(this.ringtoneReceiver != null) {
            this.registerReceiver(this.ringtoneReceiver, filter);
         }
      }

      if(this.playlistReceiver == null) {
         IntentFilter filter = new IntentFilter("com.weldenia.faraqkitir2017.Audio101007.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.weldenia.faraqkitir2017.Audio101007.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.weldenia.faraqkitir2017.Audio101007.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.weldenia.faraqkitir2017.Audio101007.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.weldenia.faraqkitir2017.Audio101007.PlaylistManager.broadcast.ERROR");
         filter.addCategory("android.intent.category.DEFAULT");
         this.playlistReceiver = new Audio101007$PlaylistManagerReceiver(this);
         if(this.playlistReceiver != null) {
            this.registerReceiver(this.playlistReceiver, filter);
         }
      }

      // Syncs the seek bar now; with no service set yet it is disabled.
      this.updateSeekBar();
   }

   @Override
   protected void onStop() {
      super.onStop();
      // Expandable playlists are saved unless the manager is already saving or expanding.
      if(this.playlistExpandable && !Audio101007_PlaylistManager.isSavingOrExpanding(this)) {
         this.savePlaylist();
      }

      if(this.metadataTask != null) {
         this.metadataTask.cancel(true);
         this.metadataTask = null;
      }

      // Unbinds when a connection or a pending bind exists and clears both flags, so the next
      // onStart binds again.
      if(this.serviceBound || this.bindRequested) {
         this.unbindService(this.playerConnection);
         this.serviceBound = false;
         this.bindRequested = false;
      }

      if(this.audioServiceReceiver != null) {
         this.unregisterReceiver(this.audioServiceReceiver);
         this.audioServiceReceiver = null;
      }

      if(this.ringtoneReceiver != null) {
         this.unregisterReceiver(this.ringtoneReceiver);
         this.ringtoneReceiver = null;
      }

      if(this.playlistReceiver != null) {
         this.unregisterReceiver(this.playlistReceiver);
         this.playlistReceiver = null;
      }

      // Cached views are dropped so later calls look them up again; hideRefreshProgress also
      // cancels any pending spinner request.
      this.trackTitleView = null;
      this.seekBar = null;
      this.hideRefreshProgress();
      ActivityTracker.onStop(this);
   }

   @Override
   protected void onUserLeaveHint() {
      AudioService service = this.audioService;
   }
}
