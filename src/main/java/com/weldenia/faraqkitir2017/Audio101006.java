/*
 * Shows a list of audio tracks with play, pause, previous, next, shuffle, repeat and seek
 * controls, and drives a bound AudioService by sending it startService intents that carry the
 * action names it exposes. The playlist is built directly from string-array resources or, when
 * Playlist.isExpandable says so, comes from the Audio101006_PlaylistManager service. That service
 * loads, expands and saves the list, hands the Playlist object over through a static holder, and
 * reports back in broadcasts that the playlist receiver handles. Service state reaches the
 * controls through the audio service receiver; both receivers and the service binding are set up
 * in onStart and removed in onStop. Repeat and play order live in shared preferences and are
 * pushed into both the activity's playlist and the service's. Per-track context menu commands set
 * sounds through SetRingtoneService, share, show track info fetched by background tasks, or work
 * on the AudioCacheService.
 */
package com.weldenia.faraqkitir2017;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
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

public class Audio101006 extends SherlockListActivity implements View.OnClickListener
{
   /**
    * -1 means "not resolved yet"; onCreate fills it once from ActionBarHelper, and it is then
    * reused for action bar styling and for the fallback share text.
    */
   int themeStyle = -1;
   
   private static HomeAsUpResolver themeHelper = new HomeAsUpResolver();
   
   private static boolean loggingEnabled = true;
   
   // Read from the podcast preferences in onStart
   private StreamType playerMode = StreamType.STREAM;
   
   // Reused so that consecutive messages replace each other
   private Toast toast = null;
   
   /**
    * serviceBindRequested records that bindService was called. onStart binds only when neither
    * flag is set, and onStop unbinds and clears both when either is set, so each bind is paired
    * with one unbind.
    */
   boolean serviceReady;
   boolean serviceConnected = false;
   private boolean serviceBindRequested = false;

   private boolean retainingInstance;
   /**
    * True when the track resources call for expansion through the playlist manager. It is kept
    * across recreation and decides whether onRestart reloads and onStop saves the list.
    */
   private boolean playlistExpandable;
   /**
    * Whether the options menu keeps its refresh item; when false, onCreateOptionsMenu removes that
    * item.
    */
   private boolean refreshActionNeeded;
   /**
    * Added to list positions to get playlist indexes in the click, context menu and go-to-current
    * handlers; go-to-current subtracts it again.
    */
   private int listOffset;
   /**
    * Holds the ListView scroll state from onRestoreInstanceState until onResume applies it,
    * because the adapter is only in place by then.
    */
   private Parcelable listState;
   
   /**
    * The last text given to setTrackTitle. It is saved and restored with the instance state, and
    * the receivers compare it with the no-track string to decide whether to clear the title.
    */
   String statusText;
   
   /**
    * True means a spinner was requested before the refresh menu item existed; onCreateOptionsMenu
    * applies it and showProgressSpinner clears the flag.
    */
   private boolean progressSpinnerShowing;
   private MenuItem refreshMenuItem;
   
   private LoadTask metadataTask;
   
   private ImageView backgroundImage;
   
   private Audio101006$SetRingtoneReceiver ringtoneReceiver;
   
   /**
    * The same connection object must be passed to bindService and unbindService, so it is created
    * once per activity.
    */
   private ServiceConnection audioServiceConnection = new AudioServiceConnection6(this);
   
   // Display rotation when the activity was created
   private int lastRotation = -1;
   
   private static final String EXTRA_TRACK_INDEX = "com.weldenia.faraqkitir2017.extra.TRACK_INDEX";
   private static final String EXTRA_PLAYER_TYPE = "com.weldenia.faraqkitir2017.extra.PLAYER_TYPE";
   private static final String PLAYLIST_FILENAME = "Audio101006_playlist.json";
   private static final String AUDIO_PLAYER_ACTIVITY_ID = "com.weldenia.faraqkitir2017.AudioActivity";
   private static final String REPEAT_MODE = "REPEAT_MODE";
   private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
   /**
    * 24 × 60 × 60 × 1000 = 86,400,000 ms. It is passed as the maximum age when asking the manager
    * to load the saved playlist file.
    */
   private static final long DAY_IN_MILLISECONDS = 86400000L;
   
   /**
    * Checks in order that external storage is mounted, a playlist exists, the position is valid,
    * the item is not a live stream and, for ringtones, that the device has a phone. Each failure
    * shows a long toast naming the reason. On success it starts SetRingtoneService with the item,
    * the playlist folder and the RingtoneManager type. ringtoneTypeName throws for any type other
    * than ringtone, notification or alarm, so only those three may reach the toast branches.
    */
   private void setAsSound(int position, int type)
   {
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
      {
         if (null != playlist)
         {
            AudioItem audioItem = null;
            if (playlist.isValidIndex(position))
            {
               audioItem = playlist.getItem(position);
            }
            
            if (null != audioItem)
            {
               if (audioItem.getType().isLiveStream())
               {
                  Toast.makeText(this,
                                 getString(R.string.unable_to_set_live_stream,
                                           ringtoneTypeName(type)),
                                 Toast.LENGTH_LONG).show();
               }
               else if (!hasPhone() && (type == RingtoneManager.TYPE_RINGTONE))
               {
                  Toast.makeText(this,
                                 R.string.unable_to_set_ringtone_on_wifi,
                                 Toast.LENGTH_LONG).show();
               }
               else
               {
                  Intent intent = new Intent(this,
                                             SetRingtoneService.class);
                  intent.putExtra("com.weldenia.faraqkitir2017.SetRingtoneService.AUDIO_ITEM", audioItem);
                  intent.putExtra("com.weldenia.faraqkitir2017.SetRingtoneService.AUDIO_FOLDER",
                                  playlist.getFolder());
                  intent.putExtra("com.weldenia.faraqkitir2017.SetRingtoneService.RINGTONE_TYPE", type);
                  
                  startService(intent);
               }
            }
            else
            {
               Toast.makeText(this,
                              R.string.error_could_not_get_selected_item,
                              Toast.LENGTH_LONG).show();
            }
         }
         else
         {
            Toast.makeText(this,
                           R.string.error_no_playlist,
                           Toast.LENGTH_LONG).show();
         }
      }
      else
      {
         Toast.makeText(this,
                        getString(R.string.unable_to_set_no_external_storage,
                                  ringtoneTypeName(type)),
                        Toast.LENGTH_LONG).show();
      }
   }
   
   private Audio101006$AudioServiceReceiver audioServiceReceiver;
   
   /**
    * The item whose track info is being fetched. It is saved under "GettingTrackInfo" so that a
    * recreated activity knows a fetch was under way, and it is cleared when the result arrives, on
    * an asset error, or in onDestroy.
    */
   AudioItem pendingItem;
   
   /**
    * The running track-info task, if any; onDestroy cancels it, and applyTrackMetadata drops it
    * once a result arrives.
    */
   LoadTask loadTask;
   
   /**
    * volatile, so a write from one thread is visible when another thread reads it; it is carried
    * through saved instance state.
    */
   volatile String lastPageHtml;

   /**
    * True only for non-null html that differs from the stored value; with nothing stored yet, any
    * non-null html counts as new.
    */
   boolean hasNewHtml(String html)
   {
      return (html != null) && !html.equals(lastPageHtml);
   }
   
   // Drops the finished task and hands the result to the UI thread
   void applyTrackMetadata(AudioItem item, AudioResult results)
   {
      // Clearing both first means a recreated activity will not treat the finished fetch as still
      // pending.
      loadTask = null;
      pendingItem = null;
      
      if (mainHandler != null)
      {
         // mainHandler was created on the thread that built the activity, so the posted result is
         // applied there even when this runs on a task's thread.
         mainHandler.post(new TrackInfoReady(this, item, results));
      }
   }
   
   // Fills the track info fields from the item and the stream metadata
   void setTrackInfo(AudioItem item, AudioResult results)
   {
      if ((results != null) && (results != AudioResult.empty()))
      {
         String lineSeparator = System.getProperty("line.separator");
         if (results.getSongTitle().length() > 0)
         {
            trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + results.getSongTitle();
         }
         else
         {
            trackInfoTitle = item.getTitle();
         }
         
         trackInfoShoutcast = new StringBuilder()
               .append(results.getStatus() != 0
                       ? getString(R.string.metadata_status_online)
                       : getString(R.string.metadata_status_offline))
               .append(lineSeparator)
               .append(getString(R.string.metadata_current_listeners,
                                 results.getCurrentListeners(),
                                 results.getUniqueListeners()))
               .append(lineSeparator)
               .append(getString(R.string.metadata_peak_listeners,
                                 results.getPeakListeners()))
               .append(lineSeparator)
               .append(getString(R.string.metadata_max_listeners,
                                 results.getMaxListeners()))
               .append(lineSeparator)
               .append(getString(R.string.metadata_bitrate,
                                 results.getBitrate()))
               .toString();
      }
      else
      {
         trackInfoTitle = item.getTitle();
         trackInfoShoutcast = "";
      }
      
      trackInfoArtist = "";
      trackInfoAlbum = "";
      trackInfoYear = "";
      trackInfoDescription = item.getDescription();
   }
   
   boolean isCached(String uri)
   {
      // False while the cache service is unbound or the uri is empty; otherwise it checks that a
      // file exists at the path the cache service maps the uri to.
      return (cacheService != null)
            && (uri != null)
            && (uri.length() > 0)
            && new File(cacheService.getFilePath(uri)).exists();
   }
   
   // Keeps the current track when the service is playing a matching list
   void syncServicePlaylist(Playlist newPlaylist)
   {
      if ((audioService != null) && (newPlaylist != null))
      {
         Playlist servicePlaylist = audioService.getPlaylist();
         if (servicePlaylist != null)
         {
            Playlist.checkState();
            
            // The index search runs only on a mismatch; when the service list already matches,
            // newPlaylist keeps its own current index and just takes over the state.
            if (!servicePlaylist.matches(playlist))
            {
               if (!servicePlaylist.isSameAs(newPlaylist))
               {
                  return;
               }
               
               // The service list's own index is trusted only when it points at the item the
               // service is actually on. Otherwise the item is looked up in newPlaylist, first as
               // an item and then by URI, and stays -1 when there is no current item or no match.
               int interimIndex = servicePlaylist.getCurrentIndex();
               if ((interimIndex == -1)
                     || !AudioItem.isSameItem(servicePlaylist.getItem(interimIndex),
                                          audioService.getCurrentItem()))
               {
                  AudioItem interimCurrentItem = audioService.getCurrentItem();
                  if (null != interimCurrentItem)
                  {
                     interimIndex = newPlaylist.indexOf(interimCurrentItem);
                     
                     if (interimIndex == -1)
                     {
                        interimIndex = newPlaylist.indexOf(interimCurrentItem.getUri());
                     }
                  }
                  else
                  {
                     interimIndex = -1;
                  }
               }
               
               // -1 or an out-of-range index leaves newPlaylist's current index unchanged.
               if (newPlaylist.isValidIndex(interimIndex))
               {
                  newPlaylist.setCurrentIndex(interimIndex);
               }
            }
            
            // Copying the state lets list rows show whether the new list's current track is
            // playing, paused or stopped.
            newPlaylist.setPlayerState(audioService.getState());
         }
         
         audioService.setPlaylist(newPlaylist);
         audioService.refresh();
      }
   }
   
   /**
    * A static wrapper, so the audio receiver can format millisecond positions without an activity
    * instance.
    */
   static String formatTime(int msec)
   {
      return TimeFormatter.format(msec);
   }
   
   void stopTimeBlinking()
   {
      if ((updateTimer != null) && (currentTimeView != null))
      {
         updateTimer.stopBlinking();
         // The view is forced visible after the blinking stops, so it always ends up shown.
         currentTimeView.setVisibility(View.VISIBLE);
      }
   }
   
   void startTimeBlinking()
   {
      if (updateTimer != null)
      {
         updateTimer.startBlinking();
      }
   }
   
   /**
    * Looks up the seek bar if the cached reference was cleared in onStop, then shows zero progress
    * and "0:00".
    */
   void resetSeekBar()
   {
      if (seekBar == null)
      {
         seekBar = (SeekBar) findViewById(R.id.seekbar);
      }
      
      if (seekBar != null)
      {
         seekBar.setProgress(0);
      }
      
      setCurrentTimeText("0:00");
   }
   
   void updateModeIcons()
   {
      updateShuffleIcon(getPlaylistMode());
      updateRepeatIcon(getRepeatMode());
   }
   
   MusicControlsHelper updateTimer = new MusicControlsHelper(new TimerCallback(this));
   
   /**
    * Posted on the seek bar with a 1000 ms delay from updateSeekBar while the service is playing.
    */
   Runnable progressUpdater = new ProgressUpdater(this);
   
   Playlist playlist;
   
   CacheManager pendingTrackInfo;
   
   SeekBar seekBar;
   TextView currentTimeView;
   String trackInfoTitle, trackInfoAlbum, trackInfoArtist,
      trackInfoYear, trackInfoShoutcast, trackInfoDescription;
   /**
    * True while the track-info dialog is up. It is saved across recreation; onPrepareDialog fills
    * the dialog only when it is set, and onCreate uses it to pick the playlist's maximum age.
    */
   boolean showingTrackInfo;
   /**
    * Scroll offset of the track-info text, saved in onSaveInstanceState and applied by the posted
    * ScrollRestorer after layout.
    */
   int trackInfoScrollY;
   /**
    * Inflated in onCreateDialog and then searched by id in onPrepareDialog and
    * onSaveInstanceState.
    */
   View trackInfoView;
   /**
    * Dialog ids for showDialog. Id 0 is the about dialog in onCreateDialog.
    */
   private static final int TRACK_INFO_DIALOG = 2;
   /**
    * Showing this progress dialog is what starts the fetch, because onPrepareDialog for this id
    * launches the task for pendingItem.
    */
   private static final int GETTING_TRACK_INFO = 3;
   
   /**
    * Created with the activity, so posted runnables run on the main thread.
    */
   private final Handler mainHandler = new Handler();
   
   AudioService audioService;
   boolean autoPlayEnabled = false;
   
   // Enable or disable the matching menu items
   private boolean ringtoneEnabled = true;
   private boolean notificationEnabled = true;
   private boolean alarmEnabled = true;
   private boolean shareEnabled = true;
   private boolean shareActionEnabled = true;
   
   private TextView totalTimeView;
   private TextView trackTitleView;
   private ImageButton playButton;
   private ImageButton pauseButton;
   private Audio101006$PlaylistManagerReceiver playlistReceiver;
   
   @Override
   protected void onActivityResult(int requestCode, int resultCode,
                                   Intent data)
   {
      super.onActivityResult(requestCode, resultCode, data);
   }
   
   @Override
   public void onBackPressed()
   {
      // Called before the superclass, which may finish the activity.
      ActivityTracker.onBackPressed(this);
      super.onBackPressed();
   }
   
   /**
    * True only for a fresh start with no saved state. The first refreshListAdapter call that has
    * both a playlist and a service may start track 0, and then clears it.
    */
   boolean needsPlaylistRefresh;
   
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.audio_list);
      
      // The controls layout is inflated into the stub's place; an inflated id of NO_ID lets the
      // inflated root keep the id from its own layout.
      ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
      if (controlsStub != null)
      {
         controlsStub.setLayoutResource(R.layout.music_controls);
         controlsStub.setInflatedId(View.NO_ID);
         View controls = controlsStub.inflate();
         if (controls == null)
         {
            controlsStub.setVisibility(View.GONE);
         }
         else
         {
            TextView titleView = (TextView) controls.findViewById(R.id.track_title);
            if (titleView != null)
            {
               try
               {
                  // If the color string fails to parse, the layout's own color is kept.
                  titleView.setTextColor(ColorParser.parse("#bebebe"));
               }
               catch (IllegalArgumentException e)
               {
                  // Keep the layout's text color
               }
            }
         }
      }
      
      // Buttons are looked up once and cached; updatePlayPauseButtons reuses the same references.
      if (playButton == null)
      {
         playButton = (ImageButton)findViewById(R.id.play);
      }
      
      if (playButton != null)
      {
         playButton.setOnClickListener(this);
      }
      
      if (pauseButton == null)
      {
         pauseButton = (ImageButton)findViewById(R.id.pause);
      }
      
      if (pauseButton != null)
      {
         pauseButton.setOnClickListener(this);
      }
      
      ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
      if (prevButton != null)
      {
         prevButton.setOnClickListener(this);
      }
      
      ImageButton nextButton = (ImageButton) findViewById(R.id.next);
      if (nextButton != null)
      {
         nextButton.setOnClickListener(this);
      }
      
      View shuffleBox = findViewById(R.id.indicator_shuffle_box);
      if (shuffleBox != null)
      {
         shuffleBox.setOnClickListener(this);
      }
      
      View repeatBox = findViewById(R.id.indicator_repeat_box);
      if (repeatBox != null)
      {
         repeatBox.setOnClickListener(this);
      }
      
      if (themeStyle == -1)
      {
         themeStyle = ActionBarHelper.getThemeIndex((Context) this);
      }
      
      ActionBar supportActionBar = getSupportActionBar();
      if (supportActionBar != null)
      {
         // Home-as-up is enabled according to the resolver's answer for the "classic" style,
         // before the theme is applied.
         ActionBarHelper.applyActionBar(supportActionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
         ActionBarHelper.applyTheme(this, supportActionBar, themeStyle);
      }
      
      ListView listView = getListView();
      registerForContextMenu(listView);
      
      backgroundImage = (ImageView) findViewById(R.id.background_image);
      if (backgroundImage != null)
      {
         ImageLoader.load(backgroundImage, getResources(), R.drawable.audio101006_background_image);
      }
      
      boolean trackInfoActive;
      if (savedInstanceState != null)
      {
         showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         lastPageHtml = savedInstanceState.getString("LastBad7Html");
         String restoredHtmlMessage = "got mLastBad7Html: " + lastPageHtml;
         pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
         // True when a track-info fetch was in flight or the dialog was showing; either case later
         // loads the playlist with a maximum age of 0 instead of one day.
         trackInfoActive = (pendingItem != null) ? true : showingTrackInfo;
         trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
         statusText = savedInstanceState.getString("StatusText");
         // Puts the restored title straight back into the view, which also stores it again in
         // statusText.
         if (statusText != null)
         {
            setTrackTitle(statusText);
         }
         progressSpinnerShowing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }
      else
      {
         trackInfoActive = false;
      }
      
      needsPlaylistRefresh = (savedInstanceState == null);
      
      // When the manager is idle, an expandable list is loaded from its saved file and arrives
      // later by broadcast; otherwise the list is built right here from the four string arrays and
      // the adapter is attached. When the manager is busy, the flags are computed only for a fresh
      // start, since a recreated activity restored them, and the spinner is shown if an expansion
      // is running.
      if (!Audio101006_PlaylistManager.isLoadingOrExpanding(this))
      {
         playlistExpandable = Playlist.isExpandable(this,
                                                    R.array.Audio101006_track_types,
                                                    R.array.Audio101006_track_files);
         if (playlistExpandable)
         {
            refreshActionNeeded = true;
            // A fresh launch passes 86,400,000 ms; a recreation with the info dialog open or a
            // fetch pending passes 0.
            loadPlaylist((!showingTrackInfo && !trackInfoActive) ? DAY_IN_MILLISECONDS : 0L);
         }
         else
         {
            // The id and owner passed here are the same ones expandPlaylist uses, and the play
            // order and repeat mode come from preferences.
            playlist = new PlaylistExpander(this)
                  .setId("Audio101006/playlist_545465_499528_101006")
                  .setTracks(this,
                             R.array.Audio101006_track_files,
                             R.array.Audio101006_track_titles,
                             R.array.Audio101006_track_descriptions,
                             R.array.Audio101006_track_types)
                  .setExpandMode(ExpandMode.AUTOMATIC)
                  .setPlayOrder(getPlaylistMode())
                  .setRepeatMode(getRepeatMode())
                  .setOwner(getClass().getName())
                  .build();
            refreshListAdapter(listView);
         }
      }
      else
      {
         if (savedInstanceState == null)
         {
            refreshActionNeeded = playlistExpandable = Playlist.isExpandable(this,
                                                                             R.array.Audio101006_track_types,
                                                                             R.array.Audio101006_track_files);
         }
         
         if (Audio101006_PlaylistManager.isExpanding(this))
         {
            showProgressSpinner();
         }
      }
      
      // Makes the hardware volume keys adjust the music stream while this screen is in front.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
      ScreenHelper.init(this);
      
      Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      if (defaultDisplay != null)
      {
         // Remembers the display rotation at creation time.
         lastRotation = defaultDisplay.getRotation();
      }
   }
   
   /**
    * Play hands the activity's playlist to the service and asks it to play the current index (0
    * without a playlist), even if the service was playing another list. Previous and next go to
    * the service only when it holds this list; otherwise they move the selection in the local list
    * and redraw it. Shuffle toggles between sequential and shuffle, and repeat cycles OFF →
    * ONE_TRACK → ALL_TRACKS → OFF, each with a toast.
    */
   @Override
   public void onClick(View v)
   {
      if (null != v)
      {
         int id = v.getId();
         
         if (id == R.id.play)
         {
            if (audioService != null)
            {
               // The playlist is passed before the play intent, so the service starts the index
               // from this list.
               audioService.setPlaylist(playlist);
               audioService.refresh();
               
               Intent intent = new Intent(audioService.getPlayAction(),
                                          null,
                                          this,
                                          audioService.getClass());
               
               intent.putExtra(EXTRA_TRACK_INDEX,
                               playlist != null ? playlist.getCurrentIndex() : 0);
               intent.putExtra(EXTRA_PLAYER_TYPE, 0);
               startService(intent);
            }
         }
         else if (id == R.id.pause)
         {
            if (audioService != null)
            {
               Intent serviceIntent = new Intent(audioService.getPauseAction(),
                                                 null,
                                                 this,
                                                 audioService.getClass());
               startService(serviceIntent);
            }
         }
         else if (id == R.id.stop)
         {
            if (audioService != null)
            {
               Intent serviceIntent = new Intent(audioService.getStopAction(),
                                                 null,
                                                 this,
                                                 audioService.getClass());
               startService(serviceIntent);
            }
         }
         else if (id == R.id.prev)
         {
            // isPlayingPlaylist is true only with a non-null service, so the service is used
            // without another check.
            if (isPlayingPlaylist())
            {
               Intent serviceIntent = new Intent(audioService.getPreviousAction(),
                                                 null,
                                                 this,
                                                 audioService.getClass());
               startService(serviceIntent);
            }
            else if (playlist != null)
            {
               // Select in UI
               playlist.previous();
               BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
               if (listAdapter != null)
               {
                  listAdapter.notifyDataSetChanged();
               }
            }
            else
            {
               Toast.makeText(this,
                              R.string.error_no_playlist,
                              Toast.LENGTH_LONG).show();
            }
         }
         else if (id == R.id.next)
         {
            if (isPlayingPlaylist())
            {
               Intent serviceIntent = new Intent(audioService.getNextAction(),
                                                 null,
                                                 this,
                                                 audioService.getClass());
               startService(serviceIntent);
            }
            else if (playlist != null)
            {
               // Select in UI
               playlist.skip(SkipReason.MANUAL);
               BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
               if (listAdapter != null)
               {
                  listAdapter.notifyDataSetChanged();
               }
            }
            else
            {
               Toast.makeText(this,
                              R.string.error_no_playlist,
                              Toast.LENGTH_LONG).show();
            }
         }
         else if (id == R.id.indicator_shuffle_box)
         {
            PlayOrder playlistMode = getPlaylistMode();
            
            if (playlistMode == PlayOrder.SEQUENTIAL)
            {
               setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else
            {
               setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
         }
         else if (id == R.id.indicator_repeat_box)
         {
            RepeatMode repeatMode = getRepeatMode();

            switch (repeatMode)
            {
               case OFF:
                  setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                  break;
                  
               case ONE_TRACK:
                  setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                  break;
                  
               case ALL_TRACKS:
                  setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                  break;
                  
               default:
                  break;
            }
         }
      }
   }
   
   /**
    * The item id carries the list position set in onCreateContextMenu, and the group id picks the
    * command. An id of NO_ID, or an unknown group, goes to the superclass. The enabled flags are
    * checked again here as well as when the menu is built.
    */
   @Override
   public boolean onContextItemSelected(android.view.MenuItem item)
   {
      boolean commandHandled = true;
      int position = item.getItemId();
      
      if (position != View.NO_ID)
      {
         // Item ids are list positions; shift them to playlist indexes
         position += listOffset;
         
         switch (item.getGroupId())
         {
            case RINGTONE:
               if (ringtoneEnabled)
               {
                  setAsSound(position, RingtoneManager.TYPE_RINGTONE);
               }
               break;
               
            case NOTIFICATION:
               if (notificationEnabled)
               {
                  setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
               }
               
               break;
               
            case ALARM:
               if (alarmEnabled)
               {
                  setAsSound(position, RingtoneManager.TYPE_ALARM);
               }
               
               break;
               
            case SHARE:
               if (shareEnabled)
               {
                  Intent sharingIntent = null;
                  
                  if (playlist != null)
                  {
                     AudioItem item2 = playlist.getItem(position);
                     if (item2 != null)
                     {
                        String nowPlaying = buildNowPlayingText(item2);
                        // The text is empty only when the item has neither a title nor a uri; the
                        // shared text then falls back to the app's title.
                        if (nowPlaying.length() == 0)
                        {
                           nowPlaying = getString(R.string.listening_to,
                                                  ActionBarHelper.getTitle(this, themeStyle));
                        }
                        
                        sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                                               nowPlaying);
                     }
                     else
                     {
                        Toast.makeText(this,
                                       R.string.error_could_not_get_selected_item,
                                       Toast.LENGTH_LONG).show();
                     }
                  }
                  else
                  {
                     Toast.makeText(this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                  }
                  
                  if (sharingIntent != null)
                  {
                     startActivity(sharingIntent);
                  }
               }
               
               break;
               
            case TRACK_INFO:
               if (playlist != null)
               {
                  AudioItem item2 = playlist.getItem(position);
                  if (item2 != null)
                  {
                     item2.getType().isLiveStream();
                     
                     // pendingItem must be set before showDialog, because the progress dialog's
                     // prepare step reads it to start the fetch.
                     pendingItem = item2;
                     showDialog(GETTING_TRACK_INFO);
                  }
               }
               
               break;
               
            // Only cacheable items that are not live streams are downloaded. A bound cache service
            // is called directly; otherwise a DOWNLOAD intent starts AudioCacheService. Here the
            // autoplay flag is true.
            case ADD_FOR_DOWNLOAD:
               if (playlist != null)
               {
                  AudioItem selectedItem = playlist.getItem(position);
                  if ((selectedItem != null)
                        && selectedItem.isCacheable()
                        && !selectedItem.getType().isLiveStream())
                  {
                     // Download and play once it is cached
                     if (cacheService != null)
                     {
                        cacheService.download(selectedItem.getUri(), false, true);
                     }
                     else
                     {
                        Intent downloadIntent = new Intent("com.weldenia.faraqkitir2017.AudioCache.action.DOWNLOAD",
                                                           null,
                                                           getApplicationContext(),
                                                           AudioCacheService.class);
                        downloadIntent.putExtra("com.weldenia.faraqkitir2017.extra.FROM_URI", selectedItem.getUri());
                        downloadIntent.putExtra("com.weldenia.faraqkitir2017.extra.AUTOPLAY", true);
                        startService(downloadIntent);
                     }
                  }
               }
               
               break;
               
            // Same path as the previous command, but with the autoplay flag false.
            case ADD_TO_QUEUE:
               if (playlist != null)
               {
                  AudioItem selectedItem = playlist.getItem(position);
                  if ((selectedItem != null)
                        && selectedItem.isCacheable()
                        && !selectedItem.getType().isLiveStream())
                  {
                     // Download without playing
                     if (cacheService != null)
                     {
                        cacheService.download(selectedItem.getUri(), false, false);
                     }
                     else
                     {
                        Intent downloadIntent = new Intent("com.weldenia.faraqkitir2017.AudioCache.action.DOWNLOAD",
                                                           null,
                                                           getApplicationContext(),
                                                           AudioCacheService.class);
                        downloadIntent.putExtra("com.weldenia.faraqkitir2017.extra.FROM_URI",
                                                selectedItem.getUri());
                        downloadIntent.putExtra("com.weldenia.faraqkitir2017.extra.AUTOPLAY", false);
                        startService(downloadIntent);
                     }
                  }
               }
               
               break;
               
            case CLEAR_CACHE:
               // Cancelling needs the bound cache service; without it this command does nothing.
               if ((playlist != null) && (cacheService != null))
               {
                  AudioItem selectedItem = playlist.getItem(position);
                  if (selectedItem != null)
                  {
                     cacheService.cancelDownload(selectedItem.getUri());
                  }
               }
               
               break;
               
            case SELECT:
               playTrackAt(position);
               break;
               
            case PLAY:
               playTrackAt(position);
               break;
               
            // Acts only when this list is the service's list and the position is its current
            // track; auto-start is turned off before the pause intent is sent.
            case PAUSE:
               if ((audioService != null) && (playlist != null))
               {
                  if (playlist.isSameAs(audioService.getPlaylist())
                        && playlist.isCurrentIndex(position))
                  {
                     audioService.refresh();
                     audioService.setAutoStart(false);
                     
                     Intent pauseIntent = new Intent(audioService.getPauseAction(),
                                                     null, this,
                                                     audioService.getClass());
                     startService(pauseIntent);
                  }
               }
               break;
               
            case STOP:
               if ((audioService != null) && (playlist != null))
               {
                  if (playlist.isSameAs(audioService.getPlaylist())
                        && playlist.isCurrentIndex(position))
                  {
                     audioService.refresh();
                     audioService.setAutoStart(false);
                     
                     Intent stopIntent = new Intent(audioService.getStopAction(),
                                                    null, this,
                                                    audioService.getClass());
                     startService(stopIntent);
                  }
               }
               
               break;
               
            // For the service's current track, the player seeks to 0 and the cached position is
            // also reset. For any other track only the cached position is reset, which needs the
            // cache service. Rows redraw only when something was reset.
            case REWIND:
               if ((audioService != null) && (playlist != null))
               {
                  boolean positionReset;
                  if (playlist.isSameAs(audioService.getPlaylist())
                        && playlist.isCurrentIndex(position))
                  {
                     audioService.refresh();
                     audioService.setAutoStart(false);
                     audioService.seekTo(0);
                     
                     if (cacheService != null)
                     {
                        cacheService.setPosition(playlist.getItemUri(position), 0);
                     }
                     
                     positionReset = true;
                  }
                  else if (cacheService != null)
                  {
                     cacheService.setPosition(playlist.getItemUri(position), 0);
                     positionReset = true;
                  }
                  else
                  {
                     positionReset = false;
                  }
                  
                  if (positionReset)
                  {
                     BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                     if (listAdapter != null)
                     {
                        listAdapter.notifyDataSetChanged();
                     }
                  }
               }
               
               break;
               
            // Deletes the cached copy through the bound cache service, or through a DELETE intent
            // when it is not bound.
            case DELETE:
               if (playlist != null)
               {
                  AudioItem selectedItem = playlist.getItem(position);
                  if (selectedItem != null)
                  {
                     if (cacheService != null)
                     {
                        cacheService.deleteCached(selectedItem.getUri());
                     }
                     else
                     {
                        Intent deleteIntent = new Intent("com.weldenia.faraqkitir2017.AudioCache.action.DELETE",
                                                         null,
                                                         getApplicationContext(),
                                                         AudioCacheService.class);
                        deleteIntent.putExtra("com.weldenia.faraqkitir2017.extra.FROM_URI", selectedItem.getUri());
                        startService(deleteIntent);
                     }
                  }
               }
               
               break;
               
            default:
               commandHandled = super.onContextItemSelected(item);
               break;
         }
      }
      else
      {
         commandHandled = super.onContextItemSelected(item);
      }
      
      return commandHandled;
   }

   // Context menu groups
   static final int RINGTONE = 1;
   static final int NOTIFICATION = 2;
   static final int ALARM = 3;
   static final int SHARE = 4;
   static final int TRACK_INFO = 6;
   static final int ADD_FOR_DOWNLOAD = 11;
   static final int ADD_TO_QUEUE = 12;
   static final int CLEAR_CACHE = 13;
   static final int SELECT = 14;
   static final int PLAY = 15;
   static final int PAUSE = 16;
   static final int STOP = 17;
   static final int REWIND = 18;
   static final int DELETE = 19;
   
   /**
    * Each added item uses the adapter position as its item id, while the playlist index is that
    * position plus listOffset. The header is the track title, or a generic title when there is no
    * item. Track info is added only for an existing item, and the ringtone entry is added only on
    * a device with a phone.
    */
   @Override
   public void onCreateContextMenu(ContextMenu menu,
                                   View v,
                                   ContextMenu.ContextMenuInfo menuInfo)
   {
      super.onCreateContextMenu(menu, v, menuInfo);
      
      AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo) menuInfo;
      
      int position = info.position + listOffset;
      
      if ((playlist != null) && playlist.isValidIndex(position))
      {
         AudioItem audioItem = playlist.getItem(position);
         
         if (null != audioItem)
         {
            menu.setHeaderTitle(audioItem.getTitle());
            menu.add(TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
         }
         else
         {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }
         
         if (ringtoneEnabled && hasPhone())
         {
            menu.add(RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
         }
         
         if (notificationEnabled)
         {
            menu.add(NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
         }
         
         if (alarmEnabled)
         {
            menu.add(ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
         }
         
         if (shareEnabled)
         {
            menu.add(SHARE, info.position, 0, R.string.audio_context_menu_share);
         }
      }
   }
   
   private boolean hasPhone()
   {
      TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      
      // A missing telephony manager counts as "has a phone"; only an explicit PHONE_TYPE_NONE
      // means no phone.
      return (telephonyManager == null)
            || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
   }

   /**
    * Activity calls this only the first time each id is shown and then reuses the dialog;
    * onPrepareDialog fills in the contents every time it appears.
    */
   @Override
   protected Dialog onCreateDialog(int id)
   {
      Dialog dialog = null;
      ProgressDialog pd;
      
      switch (id)
      {
         case 0:
            dialog = AboutDialogHelper.createAboutDialog(this);
            break;
            
         case TRACK_INFO_DIALOG:
            LayoutInflater li = LayoutInflater.from(Audio101006.this);
            trackInfoView = li.inflate(R.layout.audio_track_info, null);
            AlertDialog.Builder adb = new AlertDialog.Builder(Audio101006.this);
            adb.setTitle(R.string.track_info_dialog_title)
               .setView(trackInfoView)
               .setPositiveButton(android.R.string.ok, new TrackInfoOkListener6(this))
               .setOnCancelListener(new TrackInfoCancelListener6(this));
            
            dialog = adb.create();
            
            break;
            
         case GETTING_TRACK_INFO:
            pd = new ProgressDialog(Audio101006.this);
            pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);
            pd.setOnCancelListener(new GettingTrackInfoCancelListener(this));
            
            dialog = pd;
            
            break;
            
         default:
            dialog = super.onCreateDialog(id);
            break;
      }
      
      return dialog;
   }

   /**
    * The share intent is built when the menu is created, from what is playing at that moment. The
    * refresh item is kept only when refreshActionNeeded is set, and a spinner requested earlier is
    * applied once that item exists.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.audio_list_options_menu, menu);
      
      if (shareActionEnabled)
      {
         MenuItem shareItem = menu.findItem(R.id.share);
         if (shareItem != null)
         {
            ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
            if (shareActionProvider != null)
            {
               shareActionProvider.setShareHistoryFileName("share_history.xml");
               Intent sendIntent = buildShareIntent();
               shareActionProvider.setShareIntent(sendIntent);
            }
         }
      }
      else
      {
         menu.removeItem(R.id.share);
      }
      
      inflater.inflate(R.menu.default_options_menu, menu);
      
      if (refreshActionNeeded)
      {
         refreshMenuItem = menu.findItem(R.id.refresh);
         if (progressSpinnerShowing)
         {
            showProgressSpinner();
         }
      }
      else
      {
         refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }

      return super.onCreateOptionsMenu(menu);
   }
   
   /**
    * Cancels any track-info load, drops the pending item and the service reference, and removes
    * the background image's drawables.
    */
   @Override
   protected void onDestroy()
   {
      ActivityTracker.onDestroy(this);
      
      super.onDestroy();
      
      AudioService audioService = this.audioService;
      
      if (loadTask != null)
      {
         loadTask.cancel(true);
         loadTask = null;
      }
      
      pendingItem = null;
      
      this.audioService = null;
      
      if (backgroundImage != null)
      {
         backgroundImage.setImageDrawable(null);
         backgroundImage.setBackgroundDrawable(null);
         backgroundImage = null;
      }
   }

   @Override
   protected void onListItemClick(ListView l, View v, int position, long id)
   {
      // Adds listOffset to turn the row position into a playlist index; negative results are
      // ignored.
      int offsetPosition = listOffset + position;
      if (offsetPosition >= 0)
      {
         playTrackAt(offsetPosition);
      }
      
      super.onListItemClick(l, v, position, id);
   }

   /**
    * The shuffle choices leave the flag false, so they also pass through the home check and the
    * superclass. Repeat choices count as handled only when a playlist exists. Stop, refresh,
    * go-to-current and share are always reported as handled.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      boolean handledPlaylistItem = false;
      
      // Handle item selection
      switch (item.getItemId())
      {
         case R.id.shuffle_mode_on:
            setPlaylistMode(PlayOrder.SHUFFLE, null);
            break;
            
         case R.id.shuffle_mode_off:
            setPlaylistMode(PlayOrder.SEQUENTIAL, null);
            break;
            
         case R.id.repeat_mode_off:
            if (playlist != null)
            {
               setRepeatMode(RepeatMode.OFF, null);
               handledPlaylistItem = true;
            }
            
            break;
            
         case R.id.repeat_mode_single:
            if (playlist != null)
            {
               setRepeatMode(RepeatMode.ONE_TRACK, null);
               handledPlaylistItem = true;
            }
            
            break;
            
         case R.id.repeat_mode_all:
            if (playlist != null)
            {
               setRepeatMode(RepeatMode.ALL_TRACKS, null);
               handledPlaylistItem = true;
            }
            
            break;
            
         case R.id.stop:
            if (audioService != null)
            {
               Intent serviceIntent = new Intent(audioService.getStopAction(),
                                                 null, this,
                                                 audioService.getClass());
               startService(serviceIntent);
            }
            
            handledPlaylistItem = true;
            break;
            
         case R.id.refresh:
            // The list position is saved before expansion, so refreshListAdapter can restore it
            // once the expanded list arrives.
            saveListPosition();
            expandPlaylist();
            handledPlaylistItem = true;
            
            break;
            
         case R.id.goto_current_track:
            if (isPlayingPlaylist() && audioService.getCurrentItem() != null)
            {
               // Converts the service's playlist index back to a list row by subtracting
               // listOffset.
               getListView().setSelection(audioService.getPlaylist().getCurrentIndex() - listOffset);
            }
            else
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

            handledPlaylistItem = true;
            
            break;
            
         case R.id.share:
            Intent sendIntent = buildShareIntent();
            startActivity(sendIntent);
            handledPlaylistItem = true;
            break;
            
         default:
            handledPlaylistItem = false;
            break;
      }
      
      if ((!handledPlaylistItem)
            && !ActionBarHelper.handleHomeSelected(this, item))
      {
         handledPlaylistItem = super.onOptionsItemSelected(item);
      }
      else
      {
         handledPlaylistItem = true;
      }
      
      return handledPlaylistItem;
   }

   @Override
   protected void onPause()
   {
      ActivityTracker.onPause(this);
      super.onPause();
      
      // Saves the scroll position and current track to preferences, so refreshListAdapter can
      // restore them later.
      saveListPosition();
      
      retainingInstance = false;
   }
   
   /**
    * For the info dialog, each optional field (artist, album, year, stream data, description)
    * shows its heading, divider and text only when the value is non-empty, and hides all three
    * otherwise. For the progress dialog, this starts the fetch for pendingItem: a live stream uses
    * MetadataFetchTask, or posts an empty result at once when hasNewHtml is false; an asset uses
    * MetadataLoadTask on an asset file descriptor; any other item uses LocalTrackTask on its uri.
    */
   @Override
   protected void onPrepareDialog(int id, Dialog dialog)
   {
      super.onPrepareDialog(id, dialog);
      
      if (id == TRACK_INFO_DIALOG)
      {
         if (showingTrackInfo
               && (trackInfoView != null))
         {
            TextView trackTitleView = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (null != trackTitleView)
            {
               // A missing or empty title shows the "no title" text rather than hiding the row.
               if ((null != trackInfoTitle) && (trackInfoTitle.length() > 0))
               {
                  trackTitleView.setText(trackInfoTitle);
               }
               else
               {
                  trackTitleView.setText(getString(R.string.track_has_no_title));
               }
            }
            
            View artistHeader = trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = trackInfoView.findViewById(R.id.artist_line);
            TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
            
            if ((null != trackInfoArtist) && (trackInfoArtist.length() > 0))
            {
               if (artistHeader != null)
               {
                  artistHeader.setVisibility(View.VISIBLE);
               }
               
               if (artistLine != null)
               {
                  artistLine.setVisibility(View.VISIBLE);
               }
               
               if (null != artistTextView)
               {
                  artistTextView.setText(trackInfoArtist);
                  artistTextView.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (artistHeader != null)
               {
                  artistHeader.setVisibility(View.GONE);
               }
               
               if (artistLine != null)
               {
                  artistLine.setVisibility(View.GONE);
               }
               
               if (null != artistTextView)
               {
                  artistTextView.setVisibility(View.GONE);
               }
            }
            
            View albumHeader = trackInfoView.findViewById(R.id.album_heading);
            View albumLine = trackInfoView.findViewById(R.id.album_line);
            TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
            
            if ((null != trackInfoAlbum) && (trackInfoAlbum.length() > 0))
            {
               if (albumHeader != null)
               {
                  albumHeader.setVisibility(View.VISIBLE);
               }
               
               if (albumLine != null)
               {
                  albumLine.setVisibility(View.VISIBLE);
               }
               
               if (null != albumTextView)
               {
                  albumTextView.setText(trackInfoAlbum);
                  albumTextView.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (albumHeader != null)
               {
                  albumHeader.setVisibility(View.GONE);
               }
               
               if (albumLine != null)
               {
                  albumLine.setVisibility(View.GONE);
               }
               
               if (null != albumTextView)
               {
                  albumTextView.setVisibility(View.GONE);
               }
            }
            
            View yearHeader = trackInfoView.findViewById(R.id.year_heading);
            View yearLine = trackInfoView.findViewById(R.id.year_line);
            TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
            
            if ((null != trackInfoYear) && (trackInfoYear.length() > 0))
            {
               if (yearHeader != null)
               {
                  yearHeader.setVisibility(View.VISIBLE);
               }
               
               if (yearLine != null)
               {
                  yearLine.setVisibility(View.VISIBLE);
               }
               
               if (null != yearTextView)
               {
                  yearTextView.setText(trackInfoYear);
                  yearTextView.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (yearHeader != null)
               {
                  yearHeader.setVisibility(View.GONE);
               }
               
               if (yearLine != null)
               {
                  yearLine.setVisibility(View.GONE);
               }
               
               if (null != yearTextView)
               {
                  yearTextView.setVisibility(View.GONE);
               }
            }
            
            View shoutcastHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            
            if ((null != trackInfoShoutcast) && (trackInfoShoutcast.length() > 0))
            {
               if (shoutcastHeader != null)
               {
                  shoutcastHeader.setVisibility(View.VISIBLE);
               }
               
               if (shoutcastLine != null)
               {
                  shoutcastLine.setVisibility(View.VISIBLE);
               }
               
               if (null != shoutcastTextView)
               {
                  shoutcastTextView.setText(trackInfoShoutcast);
                  shoutcastTextView.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (shoutcastHeader != null)
               {
                  shoutcastHeader.setVisibility(View.GONE);
               }
               
               if (shoutcastLine != null)
               {
                  shoutcastLine.setVisibility(View.GONE);
               }
               
               if (null != shoutcastTextView)
               {
                  shoutcastTextView.setVisibility(View.GONE);
               }
            }
            
            View descriptionHeader = trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
            TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
            
            if ((null != trackInfoDescription) && (trackInfoDescription.length() > 0))
            {
               if (descriptionHeader != null)
               {
                  descriptionHeader.setVisibility(View.VISIBLE);
               }
               
               if (descriptionLine != null)
               {
                  descriptionLine.setVisibility(View.VISIBLE);
               }
               
               if (null != descriptionTextView)
               {
                  descriptionTextView.setText(trackInfoDescription);
                  descriptionTextView.setVisibility(View.VISIBLE);
                  
                  ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                  if (scroller != null)
                  {
                     // Restore the scroll position once the text is laid out
                     scroller.post(new ScrollRestorer(this, scroller));
                  }
               }
            }
            else
            {
               if (descriptionHeader != null)
               {
                  descriptionHeader.setVisibility(View.GONE);
               }
               
               if (descriptionLine != null)
               {
                  descriptionLine.setVisibility(View.GONE);
               }
               
               if (null != descriptionTextView)
               {
                  descriptionTextView.setVisibility(View.GONE);
               }
            }
         }
      }
      else if (id == GETTING_TRACK_INFO)
      {
         AudioItem requestedItem = pendingItem;
         if (requestedItem != null)
         {
            if (requestedItem.getType().isLiveStream())
            {
               // hasNewHtml is given the stream uri; when it reports nothing new, the empty result
               // is applied immediately instead of starting a fetch.
               if (hasNewHtml(requestedItem.getUri()))
               {
                  pendingItem = requestedItem;
                  MetadataFetchTask fetchTask = new MetadataFetchTask(new StreamInfoCallback(this, requestedItem));
                  loadTask = fetchTask;
                  fetchTask.execute(new String[] { requestedItem.getUri() });
               }
               else
               {
                  applyTrackMetadata(requestedItem, AudioResult.empty());
               }
            }
            else
            {
               pendingItem = requestedItem;
               TrackInfoCallback6 callback = new TrackInfoCallback6(this, requestedItem);
               
               // Tracks packaged as assets are read from the asset file
               if (requestedItem.isAsset())
               {
                  MetadataLoadTask metadataLoadTask = new MetadataLoadTask(callback);
                  loadTask = metadataLoadTask;
                  
                  try
                  {
                     String fileName = requestedItem.getUri();
                     String folderName = playlist != null ? playlist.getFolder() : null;
                     // With folder "tracks" and uri "a.mp3" the asset path is "tracks/a.mp3"; a
                     // null or empty folder leaves just "a.mp3".
                     String filePath = (folderName != null && !"".equals(folderName))
                           ? folderName + "/" + fileName
                           : fileName;
                     
                     metadataLoadTask.execute(new AssetFileDescriptor[] { getAssets().openFd(filePath) });
                  }
                  catch (IOException ioe)
                  {
                     ioe.printStackTrace();
                     
                     // The task and pending item are cleared before the error is posted, so a
                     // recreated activity does not try this item again.
                     loadTask = null;
                     pendingItem = null;
                     if (null != mainHandler)
                     {
                        mainHandler.post(new TrackInfoError(this, requestedItem));
                     }
                  }
               }
               else
               {
                  LocalTrackTask localTrackTask = new LocalTrackTask(callback);
                  loadTask = localTrackTask;
                  localTrackTask.execute(new String[] { requestedItem.getUri() });
               }
            }
         }
         else
         {
            if (null != mainHandler)
            {
               // With no pending item, a runnable is still posted so the progress dialog is dealt
               // with on the main thread.
               mainHandler.post(new NoPendingTrack(this));
            }
         }
      }
   }

   /**
    * Marks the submenu entries that match the stored modes; any repeat mode other than the three
    * known ones is shown as off.
    */
   @Override
   public boolean onPrepareOptionsMenu(Menu menu)
   {
      MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
      if (shuffleItem != null)
      {
         SubMenu shuffleMenu = shuffleItem.getSubMenu();
         if (shuffleMenu != null)
         {
            shuffleItem = shuffleMenu.findItem((getPlaylistMode() == PlayOrder.SEQUENTIAL)
                                                    ? R.id.shuffle_mode_off
                                                    : R.id.shuffle_mode_on);
            if (null != shuffleItem)
            {
               shuffleItem.setChecked(true);
            }
         }
      }
      
      MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
      if (repeatItem != null)
      {
         SubMenu repeatMenu = repeatItem.getSubMenu();
         if (repeatMenu != null)
         {
            int selectedRepeatId = -1;
            
            RepeatMode repeatMode = getRepeatMode();
            
            switch (repeatMode)
            {
               case OFF:
                  selectedRepeatId = R.id.repeat_mode_off;
                  break;
                  
               case ONE_TRACK:
                  selectedRepeatId = R.id.repeat_mode_single;
                  break;
                  
               case ALL_TRACKS:
                  selectedRepeatId = R.id.repeat_mode_all;
                  break;
                  
               default:
                  selectedRepeatId = R.id.repeat_mode_off;
                  break;
            }
            
            repeatItem = repeatMenu.findItem(selectedRepeatId);
            if (null != repeatItem)
            {
               repeatItem.setChecked(true);
            }
          }
      }
      
      return super.onPrepareOptionsMenu(menu);
   }
   
   @Override
   protected void onRestart()
   {
      super.onRestart();
      
      // Only expandable lists are refreshed on restart: EXPANDED re-runs the expansion, SAVED
      // reloads the file with a one-day maximum age, and any other status does nothing.
      if (playlistExpandable)
      {
         ActivityTracker.onRestart();
         
         PlaylistStatus status = Audio101006_PlaylistManager.readStatus(this);
         if (status == PlaylistStatus.EXPANDED)
         {
            expandPlaylist();
         }
         else if (status == PlaylistStatus.SAVED)
         {
            loadPlaylist(DAY_IN_MILLISECONDS);
         }
      }
   }
   
   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState)
   {
      super.onRestoreInstanceState(savedInstanceState);
      
      // Only stored here; onResume applies it, once the list adapter exists.
      listState = savedInstanceState.getParcelable(LIST_STATE);
   }
   
   @Override
   protected void onResume()
   {
      super.onResume();
      
      if (listState != null)
      {
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }
      
      ActivityTracker.onResume(this);
   }
   
   @Override
   public Object onRetainNonConfigurationInstance()
   {
      // Set just before a configuration-change recreation; onPause resets it to false.
      retainingInstance = true;
      
      return super.onRetainNonConfigurationInstance();
   }

   private static final String LIST_STATE = "listState";
   
   /**
    * The keys match the ones onCreate reads back. The scroll offset of the info text is written
    * only while the dialog is showing and its view exists; onCreate reads a missing value as 0.
    */
   @Override
   public void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);
      
      listState = getListView().onSaveInstanceState();
      outState.putParcelable(LIST_STATE, listState);
      
      if (null != pendingItem)
      {
         outState.putParcelable("GettingTrackInfo", pendingItem);
      }
      
      outState.putString("LastBad7Html", lastPageHtml);
      
      outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      if (showingTrackInfo
            && (trackInfoView != null))
      {
         View scroller = trackInfoView.findViewById(R.id.scrollview);
         if (scroller != null)
         {
            trackInfoScrollY = scroller.getScrollY();
            outState.putInt("TrackInfoScrollY", trackInfoScrollY);
         }
      }
      outState.putString("TrackInfoTitle", trackInfoTitle);
      outState.putString("TrackInfoAlbum", trackInfoAlbum);
      outState.putString("TrackInfoArtist", trackInfoArtist);
      outState.putString("TrackInfoYear", trackInfoYear);
      outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
      outState.putString("TrackInfoDescription", trackInfoDescription);
      outState.putBoolean("StartProgressWhenActionReady", progressSpinnerShowing);
      outState.putBoolean("NeedRefreshAction", refreshActionNeeded);
      outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
      
      outState.putString("StatusText", statusText);
   }

   /**
    * Reads the stream type from preferences, binds the audio service unless a bind is active or
    * pending, registers the three receivers, and refreshes the seek bar. Each receiver is
    * registered only when its field is null, so a repeated onStart does not register it twice.
    */
   @Override
   protected void onStart()
   {
      super.onStart();
      
      ActivityTracker.onStart(this);
      
      ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);
      
      playerMode = PodcastPreferences.getStreamType(this);
      
      if (serviceConnected == false && serviceBindRequested == false)
      {
         serviceBindRequested = true;
         Intent serviceIntent = new Intent("com.weldenia.faraqkitir2017.audio.action.START",
                                           null, this,
                                           AudioService.class);
         serviceIntent.putExtra(EXTRA_PLAYER_TYPE, 0);
         
         // BIND_AUTO_CREATE creates the service if it is not running; the start action and player
         // type travel in the bind intent.
         bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
      }
      
      if (audioServiceReceiver == null)
      {
         IntentFilter filter = new IntentFilter("com.weldenia.faraqkitir2017.broadcast.STATE_CHANGED");
         filter.addAction("com.weldenia.faraqkitir2017.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.weldenia.faraqkitir2017.broadcast.POSITION_CHANGED");
         filter.addAction("com.weldenia.faraqkitir2017.broadcast.TRACK_CHANGED");
         filter.addAction("com.weldenia.faraqkitir2017.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         audioServiceReceiver = new Audio101006$AudioServiceReceiver(this);
         
         if (audioServiceReceiver != null)
         {
            registerReceiver(audioServiceReceiver, filter);
         }
      }
      
      if (ringtoneReceiver == null)
      {
         IntentFilter filter = new IntentFilter("com.weldenia.faraqkitir2017.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.weldenia.faraqkitir2017.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         ringtoneReceiver = new Audio101006$SetRingtoneReceiver(this);
         
         if (ringtoneReceiver != null)
         {
            registerReceiver(ringtoneReceiver, filter);
         }
      }
      
      if (playlistReceiver == null)
      {
         IntentFilter filter = new IntentFilter("com.weldenia.faraqkitir2017.Audio101006.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.weldenia.faraqkitir2017.Audio101006.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.weldenia.faraqkitir2017.Audio101006.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.weldenia.faraqkitir2017.Audio101006.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.weldenia.faraqkitir2017.Audio101006.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistReceiver = new Audio101006$PlaylistManagerReceiver(this);
         
         if (playlistReceiver != null)
         {
            registerReceiver(playlistReceiver, filter);
         }
      }
      
      updateSeekBar();
   }

   @Override
   protected void onStop()
   {
      super.onStop();
      
      // The list is not saved while the manager is still saving or expanding.
      if (playlistExpandable
            && !Audio101006_PlaylistManager.isSavingOrExpanding(this))
      {
         savePlaylist();
      }
      
      if (metadataTask != null)
      {
         metadataTask.cancel(true);
         metadataTask = null;
      }
      
      // onStop is the only place the receivers and the binding are torn down; onStart rebuilds
      // them.
      if (serviceConnected || serviceBindRequested)
      {
         // Unbinds a connection or a pending bind. Both flags are reset so the next onStart binds again.
         unbindService(audioServiceConnection);
         serviceConnected = false;
         serviceBindRequested = false;
      }
      
      if (audioServiceReceiver != null)
      {
         unregisterReceiver(audioServiceReceiver);
         audioServiceReceiver = null;
      }
      
      if (ringtoneReceiver != null)
      {
         unregisterReceiver(ringtoneReceiver);
         ringtoneReceiver = null;
      }
      
      if (playlistReceiver != null)
      {
         unregisterReceiver(playlistReceiver);
         playlistReceiver = null;
      }
      
      // Clearing the cached title view makes updateSeekBar set the title again from the service
      // the next time it runs.
      trackTitleView = null;
      seekBar = null;
      
      // Hides the spinner, so a new start does not show a stale one.
      hideProgressSpinner();
      
      ActivityTracker.onStop(this);
   }

   @Override
   protected void onUserLeaveHint()
   {
      AudioService audioService = this.audioService;
   }

   /**
    * Looks up the view once and caches it; when the layout has no such view, the call does
    * nothing.
    */
   private void setTotalTimeText(String timeString)
   {
      if (totalTimeView == null)
      {
         totalTimeView = (TextView)findViewById(R.id.time_total);
      }
      
      if (totalTimeView != null)
      {
         totalTimeView.setText(timeString);
      }
   }
   
   final void setCurrentTimeText(String timeString)
   {
      if (currentTimeView == null)
      {
         currentTimeView = (TextView)findViewById(R.id.time_current);
      }
      
      if (currentTimeView != null)
      {
         currentTimeView.setText(timeString);
      }
   }
   
   private ServiceConnection cacheServiceConnection = new CacheServiceConnection6(this);
   
   /**
    * Null while the cache service is unbound. Every command that uses it checks for null and,
    * where it can, falls back to an intent for AudioCacheService.
    */
   AudioCacheService cacheService;
   
   /**
    * Asks the manager to load the saved file with the given maximum age; the answer comes back as
    * a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
    */
   private void loadPlaylist(long maxAgeMillis)
   {
      Intent intent = new Intent("com.weldenia.faraqkitir2017.Audio101006.PlaylistManager.action.LOAD",
                                 null,
                                 this,
                                 Audio101006_PlaylistManager.class);
      intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME",
                      PLAYLIST_FILENAME);
      intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.MAX_AGE_MILLISECS",
                      maxAgeMillis);
      startService(intent);
   }
   
   /**
    * Builds a playlist with no tracks, using the same id, owner and stored modes as the directly
    * built list, and places it in the manager's static holder. The intent then passes the resource
    * ids of the four arrays, so the manager fills and saves the list. The spinner stays until an
    * expanded broadcast or an expansion error arrives. If build returns null, a toast is shown and
    * the current adapter is refreshed instead.
    */
   final void expandPlaylist()
   {
      Intent intent = new Intent("com.weldenia.faraqkitir2017.Audio101006.PlaylistManager.action.EXPAND",
                                 null,
                                 getApplicationContext(),
                                 Audio101006_PlaylistManager.class);
      
      // Create a playlist to expand
      Playlist expandablePlaylist = new PlaylistExpander(this)
               .setId("Audio101006/playlist_545465_499528_101006")
               .setExpandMode(ExpandMode.AUTOMATIC)
               .setPlayOrder(getPlaylistMode())
               .setRepeatMode(getRepeatMode())
               .setOwner(this.getClass().getName())
               .build();
      
      if (expandablePlaylist != null)
      {
         // Use the playlist manager static reference to pass the playlist
         Audio101006_PlaylistManager.setCurrentPlaylist(expandablePlaylist);
         
         intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILES_RES_ID",
                         R.array.Audio101006_track_files);
         intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.TITLES_RES_ID",
                         R.array.Audio101006_track_titles);
         intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                         R.array.Audio101006_track_descriptions);
         intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                         R.array.Audio101006_track_types);
         intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME",
                         PLAYLIST_FILENAME);
         intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         
         startService(intent);
         
         showProgressSpinner();
      }
      else
      {
         Toast.makeText(this,
                        R.string.unable_to_expand_playlist,
                        Toast.LENGTH_LONG).show();
         refreshListAdapter(getListView());
      }
   }
   
   /**
    * The first call creates the adapter, and later calls only swap its playlist. It then restores
    * the saved scroll position, defaulting to row 0 at offset 0. On a fresh start with a bound
    * service, it plays track 0 when the service is idle, or when it is active but holding a
    * different list.
    */
   void refreshListAdapter(ListView listView)
   {
      if (listView != null)
      {
         if (getListAdapter() == null)
         {
            setListAdapter(new PlaylistAdapter(this,
                                               playlist,
                                               R.layout.audio_list_row_audio101006));
         }
         else
         {
            PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
            if (listAdapter != null)
            {
               listAdapter.setPlaylist(playlist);
            }
         }
         
         // Restore the saved list position
         SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
         if (prefs != null)
         {
            int restoreIndex = prefs.getInt("listIndex", 0);
            int restoreTop = prefs.getInt("listTop", 0);
            getListView().setSelectionFromTop(restoreIndex, restoreTop);
         }
         
         if (needsPlaylistRefresh && (playlist != null)
               && (audioService != null))
         {
            boolean displayingPlaylist = playlist.isSameAs(audioService.getPlaylist());
            
            if (audioService.isIdle()
                  || (audioService.isActive()
                        && !displayingPlaylist))
            {
               playTrackAt(0);
            }
            
            needsPlaylistRefresh = false;
         }
      }
   }
   
   /**
    * The holder must be set before startService, because the manager takes the playlist from it
    * rather than from the intent.
    */
   final void savePlaylist()
   {
      Intent intent = new Intent("com.weldenia.faraqkitir2017.Audio101006.PlaylistManager.action.SAVE",
                                 null,
                                 this,
                                 Audio101006_PlaylistManager.class);
      
      intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME",
                      PLAYLIST_FILENAME);
      
      // Pass the reference through the playlist manager
      Audio101006_PlaylistManager.setCurrentPlaylist(playlist);
      
      startService(intent);
   }
   
   /**
    * With title "Song", artist "Artist" and album "Album", the text is "Song (Artist, Album)", and
    * any fields that are present are joined with ", ". A link item also gets its uri appended
    * after a space. An item with no title uses its uri alone. The result is wrapped in the
    * listening_to string, or is empty when nothing was found.
    */
   private String buildNowPlayingText(AudioItem item)
   {
      String nowPlaying = "";
      
      if (item != null)
      {
         String trackTitle = item.getTitle();
         if ((null != trackTitle) && (trackTitle.length() > 0))
         {
            nowPlaying = trackTitle;
            
            String artist = item.getArtist();
            String album = item.getAlbum();
            String year = item.getYear();
            
            boolean haveArtist = (artist != null) && (artist.length() > 0);
            boolean haveAlbum = (album != null) && (album.length() > 0);
            boolean haveYear = (year != null) && (year.length() > 0);
            
            if (haveArtist || haveAlbum || haveYear)
            {
               nowPlaying += " (";
               
               if (haveArtist)
               {
                  nowPlaying += artist;
                  if (haveAlbum)
                  {
                     nowPlaying += ", " + album;
                     if (haveYear)
                     {
                        nowPlaying += ", " + year;
                     }
                  }
                  else if (haveYear)
                  {
                     nowPlaying += ", " + year;
                  }
               }
               else if (haveAlbum)
               {
                  nowPlaying += album;
                  if (haveYear)
                  {
                     nowPlaying += ", " + year;
                  }
               }
               else if (haveYear)
               {
                  nowPlaying += year;
               }
               
               nowPlaying += ")";
            }
            
            if (item.isLink())
            {
               if (nowPlaying.length() > 0)
               {
                  nowPlaying += " ";
               }
               
               nowPlaying += item.getUri();
            }
         }
         else
         {
            String filename = item.getUri();
            
            if ((null != filename) && (filename.length() > 0))
            {
               nowPlaying = item.getUri();
            }
         }
      }
      
      return nowPlaying.length() > 0 ? getString(R.string.listening_to, nowPlaying) : "";
   }

   /**
    * Any mode other than ONE_TRACK or ALL_TRACKS shows the "off" icon.
    */
   private void updateRepeatIcon(RepeatMode repeatMode)
   {
      ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
      if (null != indicator)
      {
         switch (repeatMode)
         {
            case OFF:
               indicator.setImageDrawable(getResources()
                                          .getDrawable(R.drawable.ic_indicator_repeat_off));
               break;
             
            case ONE_TRACK:
               indicator.setImageDrawable(getResources()
                                          .getDrawable(R.drawable.ic_indicator_repeat_one));
               break;
               
            case ALL_TRACKS:
               indicator.setImageDrawable(getResources()
                                          .getDrawable(R.drawable.ic_indicator_repeat_all));
               break;
               
             default:
                indicator.setImageDrawable(getResources()
                                           .getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
          }
      }
   }
   
   /**
    * Any order other than SHUFFLE shows the "off" icon.
    */
   private void updateShuffleIcon(PlayOrder playlistMode)
   {
      ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
      if (null != indicator)
      {
         switch (playlistMode)
         {
            case SEQUENTIAL:
               indicator.setImageDrawable(getResources()
                                          .getDrawable(R.drawable.ic_indicator_shuffle_off));
               break;
               
            case SHUFFLE:
               indicator.setImageDrawable(getResources()
                                          .getDrawable(R.drawable.ic_indicator_shuffle_on));
               break;
               
            default:
               indicator.setImageDrawable(getResources()
                                          .getDrawable(R.drawable.ic_indicator_shuffle_off));
               break;
         }
      }
   }
   
   final RepeatMode getRepeatMode()
   {
      RepeatMode repeatMode = null;
      
      SharedPreferences sharedPrefs = getSharedPreferences(AUDIO_PLAYER_ACTIVITY_ID,
                                                           Context.MODE_PRIVATE);
      
      if (null != sharedPrefs)
      {
         // A missing preference gives OFF. valueOf throws IllegalArgumentException if the stored
         // name is not a RepeatMode constant.
         repeatMode = RepeatMode.valueOf(sharedPrefs.getString(REPEAT_MODE, RepeatMode.OFF.name()));
      }
      
      if (null == repeatMode)
      {
         // Get the repeat mode from the list, or the service, or use the default
         if (null != playlist)
         {
            repeatMode = playlist.getRepeatMode();
         }
         else if (null != audioService)
         {
            repeatMode = audioService.getRepeatMode();
         }
         else
         {
            repeatMode = RepeatMode.OFF;
         }
      }
      
      return repeatMode;
   }
   
   final PlayOrder getPlaylistMode()
   {
      PlayOrder playlistMode = null;
      
      SharedPreferences sharedPrefs = getSharedPreferences(AUDIO_PLAYER_ACTIVITY_ID,
                                                           Context.MODE_PRIVATE);
      
      if (null != sharedPrefs)
      {
         // A missing preference gives SEQUENTIAL. valueOf throws IllegalArgumentException if the
         // stored name is not a PlayOrder constant.
         playlistMode = PlayOrder.valueOf(sharedPrefs.getString(PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
      }
      
      if (null == playlistMode)
      {
         if (null != playlist)
         {
            playlistMode = playlist.getPlayOrder();
         }
         else if (null != audioService)
         {
            playlistMode = audioService.getPlayOrder();
         }
         else
         {
            playlistMode = PlayOrder.SEQUENTIAL;
         }
      }
      
      return playlistMode;
   }
   
   /**
    * Sets the order on the activity's list and on the service's list, shuffling the activity's
    * list when shuffle is chosen. It updates the icon, persists the choice with a synchronous
    * commit, and shows a toast only for non-empty text, so the menu path, which passes null, stays
    * silent.
    */
   private void setPlaylistMode(PlayOrder mode, String toastText)
   {
      // Each of these components can change the playlist, and has its own setting for the mode
      if (playlist != null)
      {
         playlist.setPlayOrder(mode);
         if (mode == PlayOrder.SHUFFLE)
         {
            playlist.shuffle();
         }
      }
      
      Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
      
      if (servicePlaylist != null)
      {
         servicePlaylist.setPlayOrder(mode);
         
         if (mode == PlayOrder.SHUFFLE)
         {
            // The service's list is shuffled again only when there is no activity list or
            // hasSameOrder reports that the two orders differ.
            if ((null == playlist) || !servicePlaylist.hasSameOrder(playlist))
            {
               servicePlaylist.shuffle();
            }
         }
      }
      
      updateShuffleIcon(mode);
      
      SharedPreferences sharedPrefs = getSharedPreferences(AUDIO_PLAYER_ACTIVITY_ID,
                                                           Context.MODE_PRIVATE);
      if (null != sharedPrefs)
      {
         SharedPreferences.Editor prefsEdit = sharedPrefs.edit();
         if (null != prefsEdit)
         {
            prefsEdit.putString(PLAYLIST_MODE, mode.name());
            prefsEdit.commit();
         }
      }
      
      if ((toastText != null) && (toastText.length() > 0))
      {
         showToast(toastText);
      }
   }
   
   /**
    * Pushes the mode to the service and to the activity's list, updates the icon, persists the
    * choice synchronously, and shows a toast only when text is given.
    */
   private void setRepeatMode(final RepeatMode mode, String toastText)
   {
      // Both of these components can change the playlist, and each has its own setting for the mode
      if (audioService != null)
      {
         audioService.setRepeatMode(mode);
      }
      if (playlist != null)
      {
         playlist.setRepeatMode(mode);
      }
      
      updateRepeatIcon(mode);
      
      SharedPreferences sharedPrefs = getSharedPreferences(AUDIO_PLAYER_ACTIVITY_ID,
                                                           Context.MODE_PRIVATE);
      if (null != sharedPrefs)
      {
         SharedPreferences.Editor prefsEdit = sharedPrefs.edit();
         if (null != prefsEdit)
         {
            prefsEdit.putString(REPEAT_MODE, mode.name());
            prefsEdit.commit();
         }
      }
      
      if ((toastText != null) && (toastText.length() > 0))
      {
         showToast(toastText);
      }
   }
   
   final boolean isPlayingPlaylist()
   {
      // True only when a service is bound and the activity's playlist is the same as the list the
      // service holds; most control updates depend on this test.
      return (audioService != null)
            && (playlist != null)
            && playlist.isSameAs(audioService.getPlaylist());
   }
   
   /**
    * Saves the first visible row and the pixel offset of its top edge (0 when the list has no
    * children), plus the player state and current index when a playlist exists.
    */
   private void saveListPosition()
   {
      int index = getListView().getFirstVisiblePosition();
      
      View v = getListView().getChildAt(0);
      int top = (v == null) ? 0 : v.getTop();
      
      SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
      if (prefs != null)
      {
         SharedPreferences.Editor ed = prefs.edit();
         if (null != ed)
         {
            ed.putInt("listIndex", index);
            ed.putInt("listTop", top);
            
            if (playlist != null)
            {
               ed.putString("playerState", playlist.getPlayerState().name());
               ed.putInt("currentTrack", playlist.getCurrentIndex());
            }
            
            ed.commit();
         }
      }
   }
   
   void playTrackAt(int position)
   {
      if (playlist != null)
      {
         // The current index is set even without a service, so the list selection moves either
         // way.
         playlist.setCurrentIndex(position);
      }
      
      if (((AudioItem) getListAdapter().getItem(position) != null) && (audioService != null))
      {
         audioService.setPlaylist(playlist);
         audioService.refresh();
         audioService.setAutoStart(false);
         
         Intent intent = new Intent(audioService.getPlayAction(),
                                    null,
                                    this,
                                    audioService.getClass());
         intent.putExtra(EXTRA_TRACK_INDEX, position);
         startService(intent);
         
         // Forces the next updateSeekBar to set the title again from the service.
         trackTitleView = null;
         
         // If the service is not connected yet, the play intent is also used to bind; otherwise
         // the seek bar is refreshed right away.
         if (!serviceConnected)
         {
            serviceBindRequested = true;
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
         }
         else
         {
            updateSeekBar();
         }
      }
   }

   final void setTrackTitle(String title)
   {
      // Stored even when no title view is found, so the text can be saved and compared by the
      // receivers.
      statusText = title;
      
      if (trackTitleView == null)
      {
         trackTitleView = (TextView)findViewById(R.id.track_title);
      }
      
      if (trackTitleView != null)
      {
         trackTitleView.setText(title);
      }
   }
   
   /**
    * Reuses one Toast, so quick repeated taps replace its text instead of queueing new toasts.
    */
   private void showToast(String text)
   {
      if ((text != null) && (text.length() > 0))
      {
         if (null == toast)
         {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }
         
         if (null != toast)
         {
            toast.setText(text);
            toast.show();
         }
      }
   }
   
   /**
    * Throws IllegalArgumentException for any type other than the three RingtoneManager sound
    * types.
    */
   private String ringtoneTypeName(int type)
   {
      String name = null;
      switch (type)
      {
         case RingtoneManager.TYPE_RINGTONE:
            name = getString(R.string.ringtone);
            break;
            
         case RingtoneManager.TYPE_NOTIFICATION:
            name = getString(R.string.notification_sound);
            break;
            
         case RingtoneManager.TYPE_ALARM:
            name = getString(R.string.alarm_sound);
            break;
            
         default:
            throw new IllegalArgumentException("Invalid type: " + type);
      }
      
      return name;
   }
   
   /**
    * Prefers the service's now-playing text unless it is empty or the no-track message, and
    * appends the item's uri for links. Without a loaded service track, it uses the local current
    * item. If both give nothing, it falls back to the app's title.
    */
   private Intent buildShareIntent()
   {
      String nowPlaying = "";
      
      if ((audioService != null)
            && audioService.hasTrack())
      {
         String statusText = audioService.getNowPlayingText();
         if ((statusText != null)
               && (statusText.length() > 0)
               && !statusText.equals(getString(R.string.no_track)))
         {
            nowPlaying = getString(R.string.listening_to, statusText);
         }
         
         AudioItem audioItem = audioService.getCurrentItem();
         if ((null != audioItem) && audioItem.isLink())
         {
            if (nowPlaying.length() > 0)
            {
               nowPlaying += " ";
            }
            
            nowPlaying += audioItem.getUri();
         }
      }
      else if ((playlist != null)
            && (playlist.getCurrentIndex() != -1))
      {
         AudioItem audioItem = playlist.getCurrentItem();
         nowPlaying = buildNowPlayingText(audioItem);
      }
      
      if (nowPlaying.length() == 0)
      {
         nowPlaying = getString(R.string.listening_to,
                                ActionBarHelper.getTitle(this, themeStyle));
      }
      
      Intent sendIntent = new Intent(Intent.ACTION_SEND);
      sendIntent.setType("text/plain");
      sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
      return sendIntent;
   }
   
   /**
    * With the menu item present, the spinner is shown and the pending flag is cleared; otherwise
    * the flag records the request.
    */
   private void showProgressSpinner()
   {
      if (refreshMenuItem != null)
      {
         refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         progressSpinnerShowing = false;
      }
      else
      {
         // Applied in onCreateOptionsMenu once the menu exists
         progressSpinnerShowing = true;
      }
   }
   
   final void hideProgressSpinner()
   {
      if (refreshMenuItem != null)
      {
         refreshMenuItem.setActionView(null);
      }
      
      // Cleared in both cases, so a later onCreateOptionsMenu will not bring back a spinner that
      // was already dismissed.
      progressSpinnerShowing = false;
   }
   
   /**
    * The bar is disabled unless this activity's list is the one the service holds. For a track of
    * 180000 ms at 60000 ms, the maximum becomes 180000 and the progress 60000, with both time
    * labels formatted from those values. A position or duration of -1 shows "0:00". While the
    * service plays, the progress updater is posted after 1000 ms. A new listener is attached on
    * each call.
    */
   final void updateSeekBar()
   {
      seekBar = (SeekBar)findViewById(R.id.seekbar);
      if (seekBar != null)
      {
         if ((audioService == null) || !isPlayingPlaylist())
         {
            seekBar.setEnabled(false);
         }
         else
         {
            seekBar.setEnabled(true);
            if (audioService.hasTrack())
            {
               int duration = audioService.getDuration();
               seekBar.setMax(duration);
               if (trackTitleView == null)
               {
                  setTrackTitle(audioService.getNowPlayingText());
               }
               
               int currentPosition = audioService.getPosition();
               
               if (currentPosition != -1)
               {
                  seekBar.setProgress(currentPosition);
                  setCurrentTimeText(TimeFormatter.format(currentPosition));
               }
               else
               {
                  seekBar.setProgress(0);
                  setCurrentTimeText("0:00");
               }
               
               duration = audioService.getDuration();
               if (duration != -1)
               {
                  setTotalTimeText(TimeFormatter.format(duration));
               }
               else
               {
                  setTotalTimeText("0:00");
               }
               
               if (audioService.isPlaying())
               {
                  seekBar.postDelayed(progressUpdater, 1000L);
               }
            }
            else
            {
               seekBar.setProgress(0);
            }
            
            seekBar.setOnSeekBarChangeListener(new SeekBarListener6(this));
            
            updatePlayPauseButtons(audioService.isPlaying());
         }
      }
   }

   void updatePlayPauseButtons(boolean isPlaying)
   {
      // Pause shows only when the service is playing this activity's list; otherwise the play
      // button shows, so exactly one of the two is visible.
      isPlaying = isPlaying && isPlayingPlaylist();
      
      if (playButton == null)
      {
         playButton = (ImageButton)findViewById(R.id.play);
      }
      
      if (playButton != null)
      {
         playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
      }
      
      if (pauseButton == null)
      {
         pauseButton = (ImageButton)findViewById(R.id.pause);
      }
      
      if (pauseButton != null)
      {
         pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
      }
   }
}
