/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome by broadcast. A static playlist carries state from one request to the
 * next: a load sets it, an expand reads it and replaces it, and a save writes it out. Progress is
 * mirrored in a private preferences file, so the static status checks work without a reference to
 * the running service. A cancel takes effect at once through onStartCommand, which marks the file
 * task and the expander cancelled. onHandleIntent then turns whatever result follows into a
 * CANCELLED status.
 */
package com.weldenia.faraqkitir2017;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio101002_PlaylistManager extends IntentService {
    /**
     * Static so the playlist outlives each short-lived service instance and other components can
     * read it through getCurrentPlaylist. Expanding and saving both start from whatever it holds.
     */
    private static Playlist currentPlaylist;
    /**
     * Each load and each save replaces this with a new PlaylistFile. onDestroy and onStartCommand
     * cancel whichever one is current by setting its state to CANCELLED.
     */
    private volatile PlaylistFile playlistFile;
    /**
     * Each expand request replaces this with a new expander. It is left null after a cancel is
     * reported, so the check after the build does not report the cancel a second time.
     */
    private volatile PlaylistExpander playlistExpander;

    /**
     * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
     * thread, hence volatile. Nothing here resets it, so once a cancel arrives it stays true for
     * this instance.
     */
    private volatile boolean cancelled;
    /**
     * Starts as UNKNOWN for each new service instance, while the stored preference keeps the last
     * value written by any instance. onDestroy and broadcastError read this field, not the
     * preference.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Actions, broadcasts and the preferences file carry this manager's own prefix, which keeps
     * its status and notifications apart from other managers. The extra keys are shared, so
     * callers fill intents the same way for each manager.
     */
    private static final String ACTION_LOAD = "com.weldenia.faraqkitir2017.Audio101002.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.weldenia.faraqkitir2017.Audio101002.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.weldenia.faraqkitir2017.Audio101002.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.weldenia.faraqkitir2017.Audio101002.PlaylistManager.action.CANCEL";

    private static final String EXTRA_STATUS = "com.weldenia.faraqkitir2017.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILENAME = "com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.weldenia.faraqkitir2017.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.weldenia.faraqkitir2017.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.weldenia.faraqkitir2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILES_RES_ID = "com.weldenia.faraqkitir2017.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.weldenia.faraqkitir2017.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.weldenia.faraqkitir2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.weldenia.faraqkitir2017.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * The status is stored under PREF_STATUS as the enum constant's name, which getStatus parses
     * back with valueOf.
     */
    private static final String PREFS = "com.weldenia.faraqkitir2017.Audio101002.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Every broadcast is sent with CATEGORY_DEFAULT and no explicit target, so receivers match on
     * the action alone.
     */
    private static final String BROADCAST_PLAYLIST_LOADED
            = "com.weldenia.faraqkitir2017.Audio101002.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED
            = "com.weldenia.faraqkitir2017.Audio101002.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED
            = "com.weldenia.faraqkitir2017.Audio101002.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED
            = "com.weldenia.faraqkitir2017.Audio101002.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /**
     * Used for every failure and cancel. The EXTRA_STATUS value tells them apart, for example
     * ERROR_SAVING or CANCELLED_EXPANDING.
     */
    private static final String BROADCAST_ERROR
            = "com.weldenia.faraqkitir2017.Audio101002.PlaylistManager.broadcast.ERROR";
    /**
     * One day, 86,400,000 ms. Used when a load intent gives no max age.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = AlarmManager.INTERVAL_DAY;

    /**
     * IntentService uses this name for its worker thread.
     */
    public Audio101002_PlaylistManager() {
        super("Audio101002_PlaylistManager");
    }

    /**
     * Returns null until a load, an expand or setCurrentPlaylist stores a playlist. Access is not
     * synchronized, so a reader sees whichever value was stored last.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the playlist only when it loaded and is fresh. Otherwise it returns null and leaves
     * the reason in status. A cancelled load returns null without touching status, so status stays
     * LOADING; a failed one sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        // A fresh instance for every load means a cancel mark left on an earlier file never
        // affects this one.
        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // Taken before loading so the time spent reading does not count toward the file's
                // age.
                long now = System.currentTimeMillis();
                // Throws FileNotFoundException or IOException for read failures. Other problems
                // and cancels show up afterwards through hasError and isCancelled.
                playlistFile.load(this, filename);
                if (playlistFile.hasError()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                // On a cancel this returns null without setting a status, and onHandleIntent then
                // reports CANCELLED_LOADING.
                if (playlistFile.isCancelled() || playlistFile.hasError()) {
                    return playlist;
                }
                // The stored timestamp is compared with the time taken before reading. A file
                // stamped 1,000 ms after now gives an age of -1,000.
                long age = now - playlistFile.timestamp;
                // A max age of zero or less turns the check off, and a timestamp in the future
                // counts as stale. With the one-day default, a file saved 25 hours ago has an age
                // of 90,000,000 ms, which exceeds 86,400,000, so it is STALE and not returned.
                if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    // Only this branch yields a playlist, so a STALE file is read but its playlist
                    // is never returned.
                    playlist = playlistFile.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is an IOException, so this catch must come before the
                // general one to report NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the persisted status, so callers can check progress without a reference to the running
     * service. Returns UNKNOWN until a status has been written.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        // This default is returned when no value is stored. It is also returned if the preferences
        // object is null.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences
                = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains(PREF_STATUS)) {
                // The stored text must be a PlaylistStatus constant name, because valueOf throws
                // IllegalArgumentException for anything else.
                status = PlaylistStatus.valueOf(sharedPreferences.getString(PREF_STATUS,
                        PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * Both load and expand call this before broadcasting. A later save request then writes
     * whatever was stored last.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audio101002_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * A null playlist, a null or empty filename, or an IOException all end in ERROR_SAVING and an
     * error broadcast. Only a completed save sends PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist skips straight to the error path below. An ACTION_SAVE received before
        // any load ends there too.
        if (playlist != null) {
            if (filename != null && !"".equals(filename)) {
                // Set before writing so that onDestroy sees SAVING and leaves this file operation
                // running.
                setStatus(PlaylistStatus.SAVING);
                // Stored in the field so a cancel from onStartCommand can mark it. onDestroy
                // leaves it alone while the status is SAVING.
                playlistFile = new PlaylistFile(playlist);
                if (playlistFile == null) {
                    return;
                }
                try {
                    // Any IOException here is printed and falls through to the error path below,
                    // after SAVING was already set.
                    playlistFile.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    Intent intent = new Intent();
                    intent.setAction(BROADCAST_PLAYLIST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(intent);
                    // Returning here skips the shared error steps that every failure branch
                    // reaches.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached from three places: a null playlist, a null or empty filename, and a failed save.
        // The filename is passed through even when it is null, and broadcastError then omits it.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates both the field, which broadcastError and onDestroy read, and the preference, which
     * getStatus reads.
     */
    private void setStatus(PlaylistStatus status) {
        // The field is set first, so a broadcastError call after setStatus reports this value even
        // if the preference cannot be written.
        this.status = status;
        SharedPreferences sharedPreferences
                = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, status.name());
                // commit writes synchronously, so a getStatus call made right afterwards sees the
                // new value.
                editor.commit();
            }
        }
    }

    /**
     * Sends the status field, so setStatus must be called first for the broadcast to name the
     * right outcome.
     */
    private void broadcastError(String filename, String playlistId) {
        // The filename and the playlist id are each added only when they are non-null. Receivers
        // must check which extras are present.
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * These helpers read the stored preference, so they reflect the last status written by any
     * instance of this service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns true from the moment a load or expand request starts being handled until its outcome
     * status replaces LOADING or EXPANDING.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus currentStatus = getStatus(context);
        return currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns true during a save, including the save that follows an expand, because savePlaylist
     * sets SAVING before it writes.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus currentStatus = getStatus(context);
        return currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish so the file is not cut off. Loads and expansions
        // are cancelled.
        if (status != PlaylistStatus.SAVING) {
            // The file task is marked cancelled by writing its state directly, and only while it
            // is pending or running.
            if (playlistFile != null) {
                if (playlistFile.isPending() || playlistFile.isRunning()) {
                    playlistFile.state = TaskState.CANCELLED;
                }
            }
        }
        // The expander is cancelled whatever the status is, but only if it is still pending or
        // running. An expander whose build has finished is left untouched.
        if (playlistExpander != null) {
            if (playlistExpander.isPending() || playlistExpander.isRunning()) {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored and the service sends no broadcast.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set first so that isLoadingOrExpanding is true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An intent that carries 0 or a negative value turns the freshness check off in
                // loadPlaylist. Leaving the extra out applies the one-day default instead.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DEFAULT_MAX_AGE_MILLISECS);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // A cancel from the service flag, the file or the expander turns the outcome
                    // into CANCELLED_LOADING, even if a playlist was read.
                    if (!cancelled && (playlistFile == null || !playlistFile.isCancelled()) &&
                            (playlistExpander == null || !playlistExpander.isCancelled())) {
                        Intent broadcastIntent = new Intent();
                        // A null playlist here means loadPlaylist left STALE, NOT_FOUND or
                        // ERROR_LOADING in status, because a cancel would have taken the other
                        // branch.
                        if (playlist != null) {
                            //noinspection ConstantConditions
                            if (playlist != null) {
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before the broadcast so that receivers calling
                                // getCurrentPlaylist get the new playlist.
                                setCurrentPlaylist(playlist);
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the status loadPlaylist left, such as STALE or NOT_FOUND, so
                            // receivers can tell why nothing loaded.
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Replaces whatever status loadPlaylist left. Receivers get the error
                        // broadcast, not PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A missing or empty filename never touches the file system and is reported as
                    // ERROR_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expands the shared playlist, not a playlist named in the intent. With none
                // stored, the request ends in ERROR_EXPANDING and the error broadcast carries no
                // id.
                Playlist originalPlaylist = getCurrentPlaylist();
                if (originalPlaylist != null) {
                    Playlist expandedPlaylist = null;
                    // Captured before the build so the error broadcasts can name the playlist even
                    // when no expanded playlist results.
                    String playlistId = originalPlaylist.getId();
                    // All four resource IDs must be supplied. The default 0 is not a valid
                    // resource, and getStringArray throws Resources.NotFoundException for it.
                    final int filesResId
                            = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId
                            = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId
                            = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId
                            = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename
                            = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = false;
                    // An empty filename disables saving. A missing filename is null, passes this
                    // test, and the later save then reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                    saveAfterExpanding
                            = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // The cancelled flag is never reset. Once a cancel arrives, every later expand
                    // handled by this instance also ends here, without reading the resource
                    // arrays.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylist.getId());
                        // Reported once: an expander left from an earlier request is not asked.
                        playlistExpander = null;
                    } else {
                        //noinspection ConstantConditions
                        if (originalPlaylist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // A new expander replaces any earlier one and starts from the
                                // original playlist's id and name.
                                playlistExpander = new PlaylistExpander(originalPlaylist.getId(),
                                        originalPlaylist.getName());
                                if (playlistExpander != null) {
                                    // Each getStringArray call throws Resources.NotFoundException
                                    // for an ID that is missing or 0. The exception is not caught
                                    // here, so status would stay EXPANDING.
                                    String[] files = resources.getStringArray(filesResId);

                                    String[] titles = resources.getStringArray(titlesResId);

                                    String[] descriptions = resources.getStringArray(descriptionsResId);

                                    String[] trackTypes = resources.getStringArray(trackTypesResId);

                                    // The builder copies the original's tracks and metadata, then
                                    // appends the tracks from the four arrays. How the arrays are
                                    // paired up is left to PlaylistExpander.
                                    expandedPlaylist = playlistExpander
                                            .setTracks(originalPlaylist.getTracks())
                                            .setDescription(originalPlaylist.getDescription())
                                            .setImage(originalPlaylist.getImage())
                                            .setCategory(originalPlaylist.getCategory())
                                            .addTracks(files, titles, descriptions, trackTypes)
                                            .build(this);
                                }
                            }
                        }
                    }
                    // A cancel during the build takes precedence over its result.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        //noinspection ConstantConditions
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast, so later expand and save requests start
                            // from the expanded playlist.
                            setCurrentPlaylist(expandedPlaylist);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
                                    expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // Saving replaces EXPANDED with SAVING, then with SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            // This passes the same filename that enabled saving. When the filename
                            // is null, savePlaylist sets ERROR_SAVING after EXPANDED was already
                            // broadcast.
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else if (!cancelled) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Set here and again inside savePlaylist. A null current playlist still ends as
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves the shared playlist as it stands, which may be the loaded version or the
                // expanded one.
                savePlaylist(getCurrentPlaylist(), filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Cancel is handled here because onStartCommand runs on the main thread right away.
     * onHandleIntent would see the cancel only after the queued work ahead of it had finished.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                // Set first so that onHandleIntent, running on the worker thread, sees the cancel
                // at its next check of the flag.
                cancelled = true;
                if (playlistFile != null) {
                    // Unlike onDestroy, this marks the file task cancelled even while a save is
                    // running.
                    playlistFile.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Stopping the service leads to onDestroy, which also cancels the expander if it
                // is still pending or running.
                stopSelf();
            }
        }
        // The cancel intent is still queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
