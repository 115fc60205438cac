/*
 * Activity that shows a bundled audio playlist as a list with playback controls and drives a
 * separately running audio service. onStart binds the player service and registers three broadcast
 * receivers, which onStop unbinds and unregisters. In between, buttons and menus send intents to
 * the service, while the receivers push service state back into the seek bar, buttons and title.
 * The playlist is either built directly from resource arrays or, when expandable, loaded, expanded
 * and saved by the playlist manager service, with the list passed through the manager's static
 * current playlist. Repeat and shuffle modes are kept in shared preferences and copied into the
 * activity's list, the service's list and the indicators.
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

public class Audio101004 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Non-null only while registered: onStart registers it only when it is null, and onStop
     * unregisters and clears it.
     */
    private Audio101004$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Cancelled and cleared in onStop.
     */
    private LoadTask metadataTask;
    private View trackInfoView;
    /**
     * Scroll offset of the track-info dialog, read from the live view in onSaveInstanceState and
     * restored in onCreate.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo texts fill the sections of the track-info dialog in onPrepareDialog.
     * setTrackInfo sets them, and they are saved across recreation. A null or empty text hides its
     * section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose track info is being fetched for dialog 3. It is saved across recreation, which
     * marks a fetch as in progress in onCreate, and cleared when a result is posted or the
     * activity is destroyed.
     */
    AudioItem pendingItem;
    /**
     * The fetch task started by onPrepareDialog; onDestroy cancels it.
     */
    LoadTask infoTask;
    /**
     * Compared by hasNewUrl: a live-stream item whose URI equals this value gets the empty result
     * instead of a new fetch. It is saved and restored under the LastBad7Html key.
     */
    volatile String lastUrl;
    /**
     * True when the track resources call for the playlist manager. It decides between loading and
     * building in onCreate, re-syncing in onRestart and saving in onStop.
     */
    private boolean playlistExpandable;
    /**
     * True only on a fresh start. The first updateList call that has both a list and a service may
     * start track 0, then clears the flag.
     */
    boolean pendingSync;
    private boolean configRetained;
    private static HomeAsUpResolver sThemeHelper = new HomeAsUpResolver();
    private static boolean ringtoneSetupDone = true;
    /**
     * Stays -1 until onCreate asks ActionBarHelper for the theme.
     */
    int themeIndex = -1;
    /**
     * List scroll state taken in onRestoreInstanceState, applied once in onResume and then
     * dropped.
     */
    private Parcelable listState;
    /**
     * Null until onCreateOptionsMenu finds the refresh item, and null when the menu has no refresh
     * action.
     */
    private MenuItem refreshItem;
    /**
     * Records a spinner request made before the refresh item existed; onCreateOptionsMenu replays
     * it.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps its refresh item. It is set for expandable playlists and
     * saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * onPrepareDialog fills dialog 2 only while this is true, and it is saved across recreation.
     */
    boolean showingTrackInfo;

    /**
     * Added to list positions to get playlist indices and subtracted for the goto action. Being
     * private and never assigned, it stays 0.
     */
    private int indexOffset;

    Playlist playlist;
    CacheManager pendingPlaylist;

    /**
     * Looked up lazily, looked up again by every updateSeekBar call, and cleared in onStop.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;

    private TextView trackTitleView;
    private ImageView backgroundView;

    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * The last text given to setTrackTitle, kept even when the view is missing. The receivers
     * compare it with the no-track placeholder to decide whether to blank the title.
     */
    String statusText;

    /**
     * Refreshed from PodcastPreferences in each onStart.
     */
    private StreamType streamType = StreamType.STREAM;
    /**
     * One toast is reused, so quick mode changes replace its text instead of stacking new toasts.
     */
    private Toast statusToast = null;

    /**
     * The bound player service. It is null when not connected and after onDestroy, so nearly every
     * control checks it before use.
     */
    AudioService service;
    private Audio101004$AudioServiceReceiver serviceReceiver;
    /**
     * serviceBound and bindPending together keep onStart and playTrack from binding twice and tell
     * onStop whether to unbind. bindPending marks a bind request not yet confirmed.
     */
    boolean cacheServiceBound;
    boolean serviceBound = false;
    private boolean bindPending = false;

    private ServiceConnection playerConnection =
            new AudioServiceConnection2(this);
    private ServiceConnection cacheConnection =
            new CacheServiceConnection3(this);

    AudioCacheService cacheService;
    private Audio101004$SetRingtoneReceiver ringtoneReceiver;
    /**
     * Switches for the context menu and share actions. All start true and none is reassigned.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    boolean blinkVisible = false;
    /**
     * Created with the activity on the main thread, so runnables posted to it from fetch callbacks
     * run on the UI thread.
     */
    private final Handler mainHandler = new Handler();

    /**
     * Display rotation recorded at the end of onCreate; it stays -1 when no display was returned.
     */
    private int rotation = -1;

    /**
     * Starts and stops the blinking of the elapsed-time display that marks the paused state.
     */
    MusicControlsHelper controlsHelper =
            new MusicControlsHelper(new BlinkRunnable2(this));

    /**
     * Posted on the seek bar one second after updateSeekBar, but only while the service is
     * playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable2(this);

    /**
     * Builds the share text for an item. Example: title "Song", artist "A", no album, year "1999"
     * gives "Song (A, 1999)", and " " plus the URI is appended when the item shows its URI. The
     * result is wrapped in the listening_to string; an empty one stays empty, so callers use the
     * app label.
     */
    private String buildNowPlayingText(AudioItem item) {
        String text;
        if (item != null) {
            text = item.getTitle();
            if ((text != null) && (text.length() > 0)) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);

                if (hasArtist || hasAlbum || hasYear) {
                    String details = text + " (";
                    // Separators go only between parts that are present: artist alone gives "Song
                    // (A)", while album and year without an artist give "Song (B, 1999)".
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    text = details + ")";
                }

                if (item.isLink()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + item.getUri();
                }
            } else {
                // Without a title the bare URI is used, or "" when there is none. isLink() is not
                // consulted on this path.
                String uri = item.getUri();
                if ((uri != null) && (uri.length() > 0)) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }
        } else {
            // A null item gives an empty text.
            text = "";
        }

        return text.length() > 0 ? getString(R.string.listening_to, text) : "";
    }

    /**
     * Runs its checks in order: storage mounted, playlist present, index valid, not a live stream,
     * and a phone for ringtones. Each failure shows a toast and returns. Only then does it start
     * SetRingtoneService with the item, the playlist folder and the sound type. soundType must be
     * one of the three RingtoneManager types, or building the error toasts throws in
     * getSoundTypeName.
     */
    private void setItemAsSound(int position, int soundType) {
        Intent intent;
        String state = Environment.getExternalStorageState();
        AudioItem item;

        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        // An invalid position yields null rather than an exception, and it is reported with the
        // same toast as a missing item.
        item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
        if ((item == null)) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                    .show();
            return;
        }

        if (item.getType()
                .isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                    getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
            return;
        }

        // Only TYPE_RINGTONE is refused without telephony, so a tablet can still set a
        // notification or alarm sound.
        if (!hasCellularPhone() && (soundType == RingtoneManager.TYPE_RINGTONE)) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
                    .show();
            return;
        }

        intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.weldenia.faraqkitir2017.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.weldenia.faraqkitir2017.SetRingtoneService.AUDIO_FOLDER",
                playlist.getFolder());
        intent.putExtra("com.weldenia.faraqkitir2017.SetRingtoneService.RINGTONE_TYPE", soundType);
        startService(intent);
    }

    /**
     * Asks the playlist manager to load the list from the JSON file, with maxAge in milliseconds.
     * onCreate passes 86,400,000 (24 × 60 × 60 × 1000) or 0, and onRestart passes the same one-day
     * value.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent =
                new Intent("com.weldenia.faraqkitir2017.Audio101004.PlaylistManager.action.LOAD",
                        null,
                        this,
                        Audio101004_PlaylistManager.class);
        intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME",
                "Audio101004_playlist.json");
        intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the adapter on first use and otherwise swaps the current playlist into it. It then
     * restores the row and pixel offset that savePosition stored, using 0 and 0 when absent. These
     * come from the activity-private preferences, not the shared mode preferences.
     */
    void updateList(ListView listView) {
        if (listView == null) return;

        if (getListAdapter() == null) {
            PlaylistAdapter adapter =
                    new PlaylistAdapter(this, playlist,
                            R.layout.audio_list_row_audio101004);
            setListAdapter(adapter);
        } else {
            PlaylistAdapter adapter =
                    (PlaylistAdapter) getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int position = prefs.getInt("listIndex", 0);
            int topOffset = prefs.getInt("listTop", 0);
            // Uses getListView() rather than the listView argument; the null check above only
            // guards entry.
            getListView()
                    .setSelectionFromTop(position, topOffset);
        }

        // pendingSync is cleared only when both the playlist and the service exist, so a call
        // before binding leaves it for a later call. Track 0 starts if the service is idle, or if
        // it is active on a different list.
        if (pendingSync && (playlist != null) && (service != null)) {
            boolean playing = playlist.isSameAs(service.getPlaylist());

            if (service.isIdle()
                    || (service.isActive() && !playing)) {
                playTrack(0);
            }

            pendingSync = false;
        }
    }

    /**
     * Fills the track-info texts from an item, which must be non-null, and an optional stream
     * result. With a result, the stream's current song follows the item title after a blank line.
     * The stream section lists online state, current and unique listeners, peak, maximum and
     * bitrate, one per line, and a status of 0 reads as offline. Artist, album and year are always
     * blanked, so those dialog sections stay hidden.
     */
    void setTrackInfo(AudioItem item, AudioResult result) {
        // AudioResult.empty() is compared by identity, so the empty result takes the
        // title-only branch.
        if ((result != null) && (result != AudioResult.empty())) {
            String newline = System.getProperty("line.separator");
            if (result.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + result.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(result.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            result.getCurrentListeners(),
                            result.getUniqueListeners())).append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            result.getPeakListeners())).append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            result.getMaxListeners())).append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            result.getBitrate())).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Used when a fetch finishes. It clears the running task and pending item first, so a later
     * save no longer records a fetch in progress. Then it posts the display step to the main
     * thread, which makes it callable from any thread.
     */
    void postTrackInfo(AudioItem item, AudioResult result) {
        infoTask = null;
        pendingItem = null;
        if (mainHandler != null) {
            mainHandler.post(new PlayItemRunnable(this, item, result));
        }
    }

    /**
     * True only with a bound cache service and a non-empty URI whose cache file already exists on
     * disk.
     */
    boolean isCached(String uri) {
        return (cacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(cacheService.getFilePath(uri)).exists();
    }

    // Hands the new playlist to the service, keeping the track it is currently on.
    void applyPlaylist(Playlist newPlaylist) {
        // Without a service or a new list this does nothing at all.
        if ((service != null) && (newPlaylist != null)) {
            Playlist current = service.getPlaylist();
            if (current != null) {
                Playlist.checkState();
                // The receivers set the activity's playlist to newPlaylist before calling, so in
                // those calls this compares the service's list with the incoming one. A list the
                // service does not match and is not the same as is never handed over.
                if (!current.matches(playlist)) {
                    if (!current.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The index carries over only while it still points at the item the service is
                    // playing. Otherwise that item is searched for in the new list, first as an
                    // item and then by URI. For example, a track moved from index 3 to 5 gets
                    // index 5.
                    int index = current.getCurrentIndex();
                    if ((index == -1)
                            || !AudioItem.isSameItem(current.getItem(index), service.getCurrentItem())) {
                        AudioItem currentItem = service.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOf(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // A result of -1 or out of range leaves the new list's own current index
                    // untouched.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's player state, so the list reflects playback even when the
                // list was taken unchanged.
                newPlaylist.setPlayerState(service.getState());
            }
            // A service that had no list simply receives the new one.
            service.setPlaylist(newPlaylist);
            service.refresh();
        }
    }

    /**
     * Selects the index in the activity's list, pushes that list to the service with autostart
     * off, and sends a play intent carrying the index. getListAdapter() must already be set,
     * because it is dereferenced before the service check. Nothing is sent when the adapter item
     * is null or no service is bound.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        if (((AudioItem) getListAdapter().getItem(index) != null) && (service != null)) {
            service.setPlaylist(playlist);
            service.refresh();
            service.setAutoStart(false);
            Intent intent = new Intent(service.getPlayAction(), null, this, service.getClass());
            intent.putExtra("com.weldenia.faraqkitir2017.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the cached view makes the next updateSeekBar fetch the now-playing text
            // again, since it sets the title only while this view is null.
            trackTitleView = null;
            // When not yet bound, the play intent doubles as the bind intent, and bindPending
            // stops onStart from binding a second time.
            if (!serviceBound) {
                bindPending = true;
                bindService(intent, playerConnection, BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Ignores null or empty text.
     */
    private void showToast(String message) {
        if ((message == null) || (message.length() <= 0)) return;

        if (statusToast == null) {
            statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }

        if (statusToast != null) {
            statusToast.setText(message);
            statusToast.show();
        }
    }

    /**
     * Maps the three RingtoneManager sound types to labels. Any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException(
                        "Invalid type: "
                                + type);
        }
    }

    /**
     * Looks the view up once and caches it. When the layout lacks the view, the call quietly does
     * nothing.
     */
    private void setTotalTime(String text) {
        if (totalTimeView == null) {
            totalTimeView =
                    ((TextView) findViewById(R.id.time_total));
        }

        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Same lazy lookup as setTotalTime. The service receiver also calls it to show positions.
     */
    final void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView =
                    ((TextView) findViewById(R.id.time_current));
        }

        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Stops the paused blinking and forces the time visible. It does nothing until currentTimeView
     * has been looked up by setCurrentTime.
     */
    void showControls() {
        if ((controlsHelper != null)
                && (currentTimeView != null)) {
            controlsHelper.stopBlinking();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the blinking that marks the paused state; no view is hidden directly.
     */
    void hideControls() {
        if (controlsHelper != null) {
            controlsHelper.startBlinking();
        }
    }

    /**
     * Also looks up the seek bar if needed, so it works before updateSeekBar has run.
     */
    void resetProgress() {
        if (seekBar == null) {
            seekBar = ((SeekBar) findViewById(R.id.seekbar));
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        setCurrentTime("0:00");
    }

    /**
     * Both indicators are read from the shared preferences, not from the playlist.
     */
    void applyModes() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Builds a playlist shell with the fixed id, current modes and this class as owner, without
     * setting tracks. It publishes the shell as the manager's current playlist and asks the
     * manager to fill it from the four track resource arrays and save it afterwards. The spinner
     * shows until an expanded or error broadcast hides it. If the builder returns null, a toast is
     * shown and the list is redrawn with the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent =
                new Intent("com.weldenia.faraqkitir2017.Audio101004.PlaylistManager.action.EXPAND",
                        null,
                        this.getApplicationContext(),
                        Audio101004_PlaylistManager.class);

        Playlist newPlaylist =
                new PlaylistExpander(this)
                        .setId(
                                "Audio101004/playlist_545465_499528_101004")
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlayOrder(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass()
                                .getName())
                        .build();

        if (newPlaylist != null) {
            // Set before the request is sent, so the shared current playlist is this shell when
            // the manager handles the request.
            Audio101004_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio101004_track_files);
            intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio101004_track_titles);
            intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio101004_track_descriptions);
            intent.putExtra(
                    "com.weldenia.faraqkitir2017.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio101004_track_types);
            intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME",
                    "Audio101004_playlist.json");
            intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshSpinner();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
                    .show();
            updateList(getListView());
        }
    }

    /**
     * Records the text before touching the view, so the receivers' comparisons see it even when
     * the view is missing. The view stays cached until playTrack or onStop clears it.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = ((TextView) findViewById(R.id.track_title));
        }

        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Reads REPEAT_MODE from the shared AudioActivity preferences, defaulting to OFF. valueOf
     * never returns null, so the playlist and service fallbacks are reached only if no preferences
     * object is returned. An unknown stored name makes valueOf throw.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs =
                getSharedPreferences("com.weldenia.faraqkitir2017.AudioActivity",
                        MODE_PRIVATE);

        if (prefs != null) {
            mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
                    RepeatMode.OFF.name()));
        }

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else if (service != null) {
                mode = service.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }

        return mode;
    }

    /**
     * Same rules as getRepeatMode, for PLAYLIST_MODE with SEQUENTIAL as the default.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder order = null;
        SharedPreferences prefs =
                getSharedPreferences("com.weldenia.faraqkitir2017.AudioActivity",
                        MODE_PRIVATE);
        if (prefs != null) {
            order = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE",
                    PlayOrder.SEQUENTIAL.name()));
        }

        if (order == null) {
            if (playlist != null) {
                order = playlist.getPlayOrder();
            } else if (service != null) {
                order = service.getPlayOrder();
            } else {
                order = PlayOrder.SEQUENTIAL;
            }
        }

        return order;
    }

    /**
     * Stores the first visible row and its pixel offset, which updateList reads back, plus the
     * playlist's player state and current index. The first child is the topmost visible row, and
     * its top is 0 or negative when it is partly scrolled off.
     */
    private void savePosition() {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = (view == null) ? 0 : view.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs == null) return;

        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) return;

        editor.putInt("listIndex", index);
        editor.putInt("listTop", top);
        if (playlist != null) {
            editor.putString("playerState", playlist.getPlayerState().name());
            editor.putInt("currentTrack", playlist.getCurrentIndex());
        }

        // commit writes synchronously, so the values are stored before onPause returns.
        editor.commit();
    }

    /**
     * Most controls use this to choose between commanding the service and changing only the local
     * list.
     */
    final boolean isPlayingPlaylist() {
        return (service != null) && (playlist != null)
                && playlist.isSameAs(service.getPlaylist());
    }

    /**
     * A missing TelephonyManager counts as a phone, so only a device reporting PHONE_TYPE_NONE
     * blocks ringtones.
     */
    private boolean hasCellularPhone() {
        TelephonyManager tm =
                (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return (tm == null)
                || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * With a track loaded in the service, the text comes from the service's now-playing text
     * (ignored when it equals the no-track placeholder), plus the URI for link items. Otherwise it
     * comes from the activity's current item through buildNowPlayingText. An empty result falls
     * back to "listening to" plus the action bar title.
     */
    private Intent buildShareIntent() {
        String nowPlaying = "";
        Intent shareIntent;

        if ((service != null) && service.hasTrack()) {
            String streamTitle = service.getNowPlayingText();

            if ((streamTitle != null) && (streamTitle.length() > 0) && !streamTitle.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, streamTitle);
            }

            AudioItem currentItem = service.getCurrentItem();
            if ((currentItem != null) && currentItem.isLink()) {
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += currentItem.getUri();
            }
        } else if ((playlist != null)
                && (playlist.getCurrentIndex() != -1)) {
            nowPlaying =
                    buildNowPlayingText(playlist.getCurrentItem());
        }

        if (nowPlaying.length() == 0) {
            nowPlaying =
                    getString(R.string.listening_to,
                            ActionBarHelper.getTitle(this, themeIndex));
        }

        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

        return shareIntent;
    }

    /**
     * Before the menu exists only progressPending is set, and onCreateOptionsMenu calls back here
     * once the refresh item is found.
     */
    private void showRefreshSpinner() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Also drops any pending request, so a spinner asked for before the menu existed is never
     * shown.
     */
    final void hideRefreshSpinner() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }

        progressPending = false;
    }

    /**
     * Always finds the seek bar again. It is enabled only while the service plays this activity's
     * list. Then its maximum is the service's duration, and position and total are formatted, with
     * -1 from the service shown as 0:00. The seek listener is replaced on every call, and the
     * buttons follow the service's playing state.
     */
    final void updateSeekBar() {
        seekBar = ((SeekBar) findViewById(R.id.seekbar));

        if (seekBar != null) {
            if ((service != null)
                    && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (service.hasTrack()) {
                    seekBar.setMax(service.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(service.getNowPlayingText());
                    }

                    int pos = service.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int duration = service.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }

                    if (service.isPlaying()) {
                        // Queues the next progress refresh one second later, only while actually
                        // playing.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new ProgressSeekListener2(this));
                updatePlayPauseButtons(service.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }

    }

    /**
     * Publishes the activity's playlist as the manager's current one and asks the manager to write
     * it to the same JSON file that loadPlaylist reads.
     */
    final void savePlaylist() {
        Intent intent =
                new Intent("com.weldenia.faraqkitir2017.Audio101004.PlaylistManager.action.SAVE",
                        null,
                        this,
                        Audio101004_PlaylistManager.class);
        intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME",
                "Audio101004_playlist.json");
        Audio101004_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Only SHUFFLE shows the shuffle-on icon; every other order shows it off.
     */
    private void updateShuffleIndicator(PlayOrder order) {
        ImageView iv = (ImageView) findViewById(R.id.indicator_shuffle);
        if (iv == null) return;

        switch (order) {
            case SHUFFLE:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            case SEQUENTIAL:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            default:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
        }
    }

    /**
     * Applies the order to the activity's list, shuffling it when shuffle turns on, and then to
     * the service's list. The service's list is shuffled only when hasSameOrder reports its order
     * differs from the activity's freshly shuffled list. The choice is stored as PLAYLIST_MODE for
     * getShuffleMode, the indicator is updated, and a non-empty message is shown as a toast.
     */
    private void setShuffleMode(PlayOrder newOrder, String message) {
        Playlist servicePlaylist = null;

        if (playlist != null) {
            playlist.setPlayOrder(newOrder);
            if (newOrder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        if (service != null) {
            servicePlaylist = service.getPlaylist();
        }

        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(newOrder);

            if (newOrder == PlayOrder.SHUFFLE) {
                boolean sameList =
                        ((playlist != null) ? servicePlaylist.hasSameOrder(playlist)
                                : false);

                if (!sameList) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(newOrder);

        SharedPreferences prefs =
                getSharedPreferences("com.weldenia.faraqkitir2017.AudioActivity",
                        MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", newOrder.name());
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * ALL_TRACKS and ONE_TRACK get their own icons; every other mode shows the repeat-off icon.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView iv = (ImageView) findViewById(R.id.indicator_repeat);
        if (iv == null) return;

        switch (mode) {
            case ALL_TRACKS:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            case ONE_TRACK:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
            case OFF:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            default:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
        }
    }

    /**
     * Sets the mode on the service itself rather than on its list, then on the activity's list,
     * the indicator and the REPEAT_MODE preference that getRepeatMode reads. A non-empty message
     * is shown as a toast.
     */
    private void setRepeatMode(RepeatMode newMode, String message) {
        if (service != null) {
            service.setRepeatMode(newMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(newMode);
        }

        updateRepeatIndicator(newMode);

        SharedPreferences prefs =
                getSharedPreferences("com.weldenia.faraqkitir2017.AudioActivity",
                        MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Shows pause only when isPlaying is true and the service is on this activity's list; in every
     * other case it shows play. For example, a service playing another list still leaves the play
     * button showing here.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean ignore = isPlaying && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (ignore) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (ignore) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null url never counts as new. While lastUrl is null, every non-null url does.
     */
    boolean hasNewUrl(String url) {
        return (url != null) && !url.equals(lastUrl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view == null) return;

        int id = view.getId();

        // Play always pushes the activity's list to the service first, then resumes at the list's
        // current index, or 0 without a list.
        if (id == R.id.play) {
            if ((service != null)) {
                service.setPlaylist(playlist);
                service.refresh();
                Intent intent = new Intent(service.getPlayAction(), null, this, service.getClass());
                intent.putExtra("com.weldenia.faraqkitir2017.extra.TRACK_INDEX",
                        (playlist != null) ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.weldenia.faraqkitir2017.extra.PLAYER_TYPE", 0);
                startService(intent);
            }
        } else if (id == R.id.pause) {
            if ((service != null)) {
                startService(new Intent(service.getPauseAction(), null, this, service.getClass()));
            }
        } else if (id == R.id.stop) {
            if (service != null) {
                startService(new Intent(service.getStopAction(), null, this, service.getClass()));
            }
        } else if (id == R.id.prev) {
            // Prev and next command the service only when it is on this list. Otherwise they only
            // move the list's current index and redraw, without starting playback.
            if (isPlayingPlaylist()) {
                startService(new Intent(service.getPreviousAction(), null, this, service.getClass()));
            } else if (playlist != null) {
                playlist.previous();
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingPlaylist()) {
                startService(new Intent(service.getNextAction(), null, this, service.getClass()));
            } else if (playlist != null) {
                playlist.skip(SkipReason.MANUAL);
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle_box) {
            // The toggle reads the stored order, and any order other than SEQUENTIAL counts as on.
            if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat_box) {
            RepeatMode mode = getRepeatMode();

            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, and each step is
            // announced by a toast.
            switch (mode) {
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

    /**
     * Menu items carry the list row as their id and the action as their group, and indexOffset
     * turns the row into a playlist index. Handled groups return true, unknown groups go to the
     * superclass, and an id of -1 skips the switch entirely.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean retVal = false;

        int selectedRow = item.getItemId();

        if (selectedRow != -1) {
            int track = indexOffset + selectedRow;

            switch (item.getGroupId()) {
                case 1:
                    // The feature flags are checked again here, as well as when the menu is built.
                    if (ringtoneEnabled) {
                        setItemAsSound(track,
                                RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setItemAsSound(track,
                                RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setItemAsSound(track,
                                RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // Shares the selected row's item rather than the playing one, with the same
                    // title fallback as buildShareIntent.
                    if (shareEnabled) {
                        Intent intent = null;

                        if (playlist != null) {
                            AudioItem currentItem = playlist.getItem(track);
                            if (currentItem != null) {
                                String nowPlaying = buildNowPlayingText(currentItem);

                                if (nowPlaying.length() == 0) {
                                    nowPlaying =
                                            getString(R.string.listening_to,
                                                    ActionBarHelper.getTitle(this, themeIndex));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                            } else {

                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                    .show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                // Remembers the item and opens progress dialog 3, whose onPrepareDialog starts the
                // fetch for pendingItem.
                case 6:
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(track);

                        if (item1 != null) {
                            item1.getType().isLiveStream();

                            pendingItem = item1;
                            showDialog(3);
                        }

                    }
                    break;
                // Groups 11 and 12 download to the cache with and without autoplay, and only for
                // cacheable items that are not live streams. They use the bound cache service when
                // present, whose third argument matches the AUTOPLAY extra. Otherwise they start
                // the cache service with a DOWNLOAD intent.
                case 11:
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(track);

                        if ((item1 != null) && item1.isCacheable()
                                && !item1.getType()
                                .isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(item1.getUri(), false,
                                        true);
                            } else {
                                Intent intent =
                                        new Intent("com.weldenia.faraqkitir2017.AudioCache.action.DOWNLOAD",
                                                null,
                                                this.getApplicationContext(),
                                                AudioCacheService.class);
                                intent.putExtra("com.weldenia.faraqkitir2017.extra.FROM_URI",
                                        item1.getUri());
                                intent.putExtra("com.weldenia.faraqkitir2017.extra.AUTOPLAY",
                                        true);
                                startService(intent);
                            }
                        }

                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(track);

                        if ((item1 != null) && item1.isCacheable()
                                && !item1.getType()
                                .isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(item1.getUri(), false,
                                        false);
                            } else {
                                Intent intent =
                                        new Intent("com.weldenia.faraqkitir2017.AudioCache.action.DOWNLOAD",
                                                null,
                                                this.getApplicationContext(),
                                                AudioCacheService.class);
                                intent.putExtra("com.weldenia.faraqkitir2017.extra.FROM_URI",
                                        item1.getUri());
                                intent.putExtra("com.weldenia.faraqkitir2017.extra.AUTOPLAY",
                                        false);
                                startService(intent);
                            }
                        }

                    }
                    break;
                // Cancelling needs a bound cache service, and unlike download and delete it has no
                // intent fallback.
                case 13:
                    if ((playlist != null) && (cacheService != null)) {
                        AudioItem item1 = playlist.getItem(track);
                        if (item1 != null) {
                            cacheService.cancelDownload(item1.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both play the selected track.
                case 14:
                    playTrack(track);
                    break;
                case 15:
                    playTrack(track);
                    break;
                // Pause and stop act only on the track the service is playing from this list.
                // Otherwise the break leaves the switch early and the method still returns true.
                case 16:
                    if ((service != null) && (playlist != null)) {
                        if (!playlist.isSameAs(service.getPlaylist())
                                || !playlist.isCurrentIndex(track)) {
                            break;
                        }

                        service.refresh();
                        service.setAutoStart(false);
                        startService(new Intent(service.getPauseAction(), null, this, service.getClass()));
                    }
                    break;
                case 17:
                    if ((service != null) && (playlist != null)) {
                        if (!playlist.isSameAs(service.getPlaylist())
                                || !playlist.isCurrentIndex(track)) {
                            break;
                        }
                        service.refresh();
                        service.setAutoStart(false);
                        startService(new Intent(service.getStopAction(), null, this, service.getClass()));
                    }
                    break;
                // For the playing track, rewind seeks the service to 0 and also resets the cached
                // position. For any other track, only the cached position is reset. The list
                // redraws only when something changed.
                case 18:
                    if ((service != null) && (playlist != null)) {
                        boolean updated = false;

                        if (playlist.isSameAs(service.getPlaylist())
                                && playlist.isCurrentIndex(track)) {
                            service.refresh();
                            service.setAutoStart(false);
                            service.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setPosition(playlist.getItemUri(track),
                                        0);
                            }
                            updated = true;
                        } else if (cacheService != null) {
                            cacheService.setPosition(playlist.getItemUri(track),
                                    0);
                            updated = true;
                        }

                        if (updated) {
                            BaseAdapter adapter =
                                    (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the cached file through the bound service, or starts the cache service
                // with a DELETE intent when none is bound.
                case 19:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(track);
                        if (item2 != null) {
                            if (cacheService != null) {
                                cacheService.deleteCached(item2.getUri());
                            } else {
                                Intent intent =
                                        new Intent("com.weldenia.faraqkitir2017.AudioCache.action.DELETE",
                                                null,
                                                this.getApplicationContext(),
                                                AudioCacheService.class);
                                intent.putExtra("com.weldenia.faraqkitir2017.extra.FROM_URI",
                                        item2.getUri());
                                startService(intent);
                            }
                        }

                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }

            retVal = true;
        } else {
            retVal = super.onContextItemSelected(item);
        }

        return retVal;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // Inflates the music controls into the stub. An inflated id of -1 leaves the inflated
        // root's own id in place.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(-1);
            View view = stub.inflate();
            if (view == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView tv =
                        (TextView) view.findViewById(R.id.track_title);

                if (tv != null) {
                    try {
                        // If the color string fails to parse, the layout's own title color stays.
                        tv.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

        View v = findViewById(R.id.indicator_shuffle_box);
        if (v != null) {
            v.setOnClickListener(this);
        }

        v = findViewById(R.id.indicator_repeat_box);
        if (v != null) {
            v.setOnClickListener(this);
        }

        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeIndex(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.applyActionBar(actionBar, false,
                    sThemeHelper.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundView =
                ((ImageView) findViewById(R.id.background_image));
        if (backgroundView != null) {
            ImageLoader.load(backgroundView,
                    getResources(),
                    R.drawable.audio101004_background_image);
        }

        // Restores the dialog texts and fetch state. loadingMetadata is true when a fetch was
        // pending or the info dialog was showing, and that turns the playlist load's maximum age
        // to 0 below.
        boolean loadingMetadata = false;
        if (savedInstanceState != null) {
            showingTrackInfo =
                    savedInstanceState.getBoolean("ShowingTrackInfo");
            lastUrl =
                    savedInstanceState.getString("LastBad7Html");
            String report = "got mLastBad7Html: " + lastUrl;
            pendingItem =
                    ((AudioItem) savedInstanceState.getParcelable("GettingTrackInfo"));
            loadingMetadata = (pendingItem != null) || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist =
                    savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast =
                    savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription =
                    savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY =
                    savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressPending =
                    savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction =
                    savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable =
                    savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Only a fresh start, with no saved state, lets updateList auto-play track 0 once both the
        // list and the service are ready.
        pendingSync = savedInstanceState == null;

        // When the manager is idle, an expandable playlist is loaded from file and a fixed one is
        // built at once from the four resource arrays. When the manager is busy, its result will
        // arrive by broadcast, so only the refresh flags and spinner are restored.
        if (!Audio101004_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable =
                    Playlist.isExpandable(this,
                            R.array.Audio101004_track_types,
                            R.array.Audio101004_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // 24 × 60 × 60 × 1000 = 86,400,000 ms, a maximum age of one day.
                loadPlaylist(!(showingTrackInfo || loadingMetadata) ? 24 * 60
                        * 60 * 1000 : 0);
            } else {
                playlist =
                        new PlaylistExpander(this)
                                .setId(
                                        "Audio101004/playlist_545465_499528_101004")
                                .setTracks(this,
                                        R.array.Audio101004_track_files,
                                        R.array.Audio101004_track_titles,
                                        R.array.Audio101004_track_descriptions,
                                        R.array.Audio101004_track_types)
                                .setExpandMode(ExpandMode.AUTOMATIC)
                                .setPlayOrder(getShuffleMode())
                                .setRepeatMode(getRepeatMode())
                                .setOwner(getClass()
                                        .getName())
                                .build();
                updateList(listView);
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable =
                        Playlist.isExpandable(this,
                                R.array.Audio101004_track_types,
                                R.array.Audio101004_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio101004_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }

        setVolumeControlStream(3);
        ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ScreenHelper.init(this);
        Display display =
                ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Item ids are the raw list position, and groups pick the action handled in
     * onContextItemSelected. Entries are added only for a valid index, and ringtone only on a
     * phone. An index whose item is null still gets the sound and share entries under a generic
     * header. menuInfo must be an AdapterContextMenuInfo, since the cast is unchecked.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) menuInfo;
        int current = info.position + indexOffset;

        if (playlist == null) return;

        if (playlist.isValidIndex(current)) {
            AudioItem item = playlist.getItem(current);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position,
                        0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasCellularPhone()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(2,
                        info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog ids: 0 is the about box, 2 is track info, and 3 is an indeterminate progress dialog
     * shown while info loads. For 2, the inflated view is kept in trackInfoView for
     * onPrepareDialog and onSaveInstanceState to fill and read.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        ProgressDialog progress;

        switch (id) {
            case 0:
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;
            case 2:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView =
                        factory.inflate(R.layout.audio_track_info, null);
                dialog =
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.track_info_dialog_title)
                                .setView(trackInfoView)
                                .setPositiveButton(android.R.string.ok,
                                        new DialogClickListener(this))
                                .setOnCancelListener(new DialogCancelListener(this))
                                .create();
                break;
            case 3:
                progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new CancelTaskDialogListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * The share provider gets its intent only here, when the menu is created. The refresh item is
     * kept only when needRefreshAction is set, and then it replays a spinner requested earlier.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        boolean retVal = true;

        if (shareMenuEnabled) {
            MenuItem mi = menu.findItem(R.id.share);

            if (mi != null) {
                ShareActionProvider provider =
                        (ShareActionProvider) mi.getActionProvider();

                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshSpinner();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        retVal = super.onCreateOptionsMenu(menu);
        return retVal;
    }

    /**
     * Cancels a running info fetch and drops the service reference and background image. Unbinding
     * is left to onStop.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService temp = service;

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        pendingItem = null;

        service = null;

        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    /**
     * Plays the tapped row; a negative index could only come from indexOffset.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int track = indexOffset + position;
        if (track >= 0) {
            playTrack(track);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * The shuffle items set retVal to false after acting, and the repeat items do so only without
     * a playlist. Those items then also reach the home helper and the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;

        switch (item.getItemId()) {
            case R.id.stop:
                if (service != null) {
                    startService(new Intent(service.getStopAction(), null, this, service.getClass()));
                }
                break;
            case R.id.refresh:
                savePosition();
                expandPlaylist();
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(PlayOrder.SHUFFLE, null);
                retVal = false;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                retVal = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    retVal = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    retVal = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    retVal = false;
                }
                break;
            case R.id.goto_current_track:
                if (isPlayingPlaylist() && service.getCurrentItem() != null) {
                    // Converts the service's current index back to a list position by subtracting
                    // indexOffset.
                    getListView().setSelection(service.getPlaylist().getCurrentIndex() - indexOffset);
                } else
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                        .show();
                break;
            default:
                retVal = false;
                break;
        }
        return retVal || ActionBarHelper.handleHomeSelected(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        savePosition();
        configRetained = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Each section (title, artist, album, year, stream status, description) shows its heading,
        // divider and text only when the text is non-empty. The title falls back to a no-title
        // string.
        if (id == 2) {
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView titleTextView =
                        (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    if ((trackInfoTitle != null)
                            && (trackInfoTitle.length() > 0)) {
                        titleTextView.setText(trackInfoTitle);
                    } else {
                        titleTextView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeadingView =
                        trackInfoView.findViewById(R.id.artist_heading);
                View artistDividerView =
                        trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView =
                        (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null)
                        && (trackInfoArtist.length() > 0)) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (artistDividerView != null) {
                        artistDividerView.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (artistDividerView != null) {
                        artistDividerView.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }

                View albumHeadingView =
                        trackInfoView.findViewById(R.id.album_heading);
                View albumDividerView =
                        trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView =
                        (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null)
                        && (trackInfoAlbum.length() > 0)) {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (albumDividerView != null) {
                        albumDividerView.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.GONE);
                    }
                    if (albumDividerView != null) {
                        albumDividerView.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }

                View yearHeadingView =
                        trackInfoView.findViewById(R.id.year_heading);
                View yearDividerView =
                        trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView =
                        (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null)
                        && (trackInfoYear.length() > 0)) {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (yearDividerView != null) {
                        yearDividerView.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.GONE);
                    }
                    if (yearDividerView != null) {
                        yearDividerView.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeadingView =
                        trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastDividerView =
                        trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView =
                        (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null)
                        && (trackInfoShoutcast.length() > 0)) {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastDividerView != null) {
                        shoutcastDividerView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }
                    if (shoutcastDividerView != null) {
                        shoutcastDividerView.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeadingView =
                        trackInfoView.findViewById(R.id.description_heading);
                View descriptionDividerView =
                        trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView =
                        (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null)
                        && (trackInfoDescription.length() > 0)) {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionDividerView != null) {
                        descriptionDividerView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        ScrollView scrollView =
                                (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs after the new description text has been
                            // laid out.
                            scrollView.post(new ScrollToRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.GONE);
                    }
                    if (descriptionDividerView != null) {
                        descriptionDividerView.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Starts the info fetch for pendingItem. Asset items are opened from the assets and
            // read by MetadataLoadTask. Other items that are not live streams go to LocalTrackTask
            // by URI. Live streams are fetched only when their URI differs from lastUrl; otherwise
            // the empty result is posted at once. Without a pending item, an error runnable is
            // posted.
            final AudioItem item = pendingItem;
            if (item != null) {
                if (!item.getType()
                        .isLiveStream()) {
                    pendingItem = item;
                    TrackInfoCallback2 callback =
                            new TrackInfoCallback2(this,
                                    item);
                    if (item.isAsset()) {
                        MetadataLoadTask task =
                                new MetadataLoadTask(callback);
                        infoTask = task;
                        try {
                            String fileName = item.getUri();
                            String audioFolder = playlist != null ? playlist.getFolder() : null;
                            if ((audioFolder != null)
                                    && !"".equals(audioFolder)) {
                                // For example, folder "audio" and URI "a.mp3" give the asset path
                                // "audio/a.mp3".
                                fileName = audioFolder + "/" + fileName;
                            }
                            task.execute(getAssets().openFd(fileName));
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new TrackLoadRunnable(this, item));
                            }
                        }
                    } else {
                        LocalTrackTask task =
                                new LocalTrackTask(callback);
                        infoTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                } else if (hasNewUrl(item.getUri())) {
                    pendingItem = item;
                    ItemPlaybackListener listener =
                            new ItemPlaybackListener(this, item);
                    MetadataFetchTask task =
                            new MetadataFetchTask(listener);
                    infoTask = task;
                    task.execute(new String[]{item.getUri()});
                } else {
                    postTrackInfo(item, AudioResult.empty());
                }
            } else if (mainHandler != null) {
                mainHandler.post(new TrackInfoErrorRunnable(this));
            }
        }
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
     * is shown. The shuffleModeItem variable is reused for the repeat menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleModeItem =
                menu.findItem(R.id.shuffle_mode);
        if (shuffleModeItem != null) {
            SubMenu subMenu = shuffleModeItem.getSubMenu();
            if (subMenu != null) {
                PlayOrder mode = getShuffleMode();
                int resId =
                        (mode == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off
                                : R.id.shuffle_mode_on;
                MenuItem menuItem = subMenu.findItem(resId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        shuffleModeItem = menu.findItem(R.id.repeat_mode);
        if (shuffleModeItem != null) {
            SubMenu subMenu = shuffleModeItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode mode = getRepeatMode();
                int resId;
                switch (mode) {
                    case OFF:
                        resId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        resId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        resId = R.id.repeat_mode_all;
                        break;
                    default:
                        resId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem menuItem = subMenu.findItem(resId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists, re-syncs with the manager: an EXPANDED status runs the expansion
     * again, and a SAVED status reloads from file with a one-day maximum age. Other statuses do
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status =
                    Audio101004_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume applies it to the list view.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        configRetained = true;

        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys here must match those read in onCreate and onRestoreInstanceState. The dialog
     * scroll offset is taken from the live view only while the dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastUrl);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView =
                    trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription",
                trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady",
                progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the player service with a START intent unless a bind is done or pending, and registers
     * each of the three receivers only if it is not already registered. It then refreshes the seek
     * bar, which stays disabled while no service is bound.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);
        streamType =
                PodcastPreferences.getStreamType(this);

        if (!serviceBound && !bindPending) {
            bindPending = true;
            Intent intent =
                    new Intent("com.weldenia.faraqkitir2017.audio.action.START",
                            null,
                            this,
                            AudioService.class);
            intent.putExtra("com.weldenia.faraqkitir2017.extra.PLAYER_TYPE",
                    0);
            bindService(intent, playerConnection, BIND_AUTO_CREATE);
        }

        if (serviceReceiver == null) {
            IntentFilter filter =
                    new IntentFilter(
                            "com.weldenia.faraqkitir2017.broadcast.STATE_CHANGED");
            filter.addAction(
                    "com.weldenia.faraqkitir2017.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction(
                    "com.weldenia.faraqkitir2017.broadcast.POSITION_CHANGED");
            filter.addAction("com.weldenia.faraqkitir2017.broadcast.TRACK_CHANGED");
            filter.addAction("com.weldenia.faraqkitir2017.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            serviceReceiver = new Audio101004$AudioServiceReceiver(this);
            if (serviceReceiver != null) {
                registerReceiver(serviceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter =
                    new IntentFilter(
                            "com.weldenia.faraqkitir2017.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.weldenia.faraqkitir2017.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Audio101004$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter =
                    new IntentFilter(
                            "com.weldenia.faraqkitir2017.Audio101004.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                    "com.weldenia.faraqkitir2017.Audio101004.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                    "com.weldenia.faraqkitir2017.Audio101004.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "com.weldenia.faraqkitir2017.Audio101004.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.weldenia.faraqkitir2017.Audio101004.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new Audio101004$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        updateSeekBar();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. It then
     * unbinds and unregisters everything onStart set up and drops cached views so they are looked
     * up again after a restart. hideRefreshSpinner also clears any pending spinner request.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable
                && !Audio101004_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        if (serviceBound || bindPending) {
            unbindService(playerConnection);
            serviceBound = false;
            bindPending = false;
        }

        if (serviceReceiver != null) {
            unregisterReceiver(serviceReceiver);
            serviceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;
        hideRefreshSpinner();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService temp = service;
    }
}
