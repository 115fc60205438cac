/*
 * Handles playlist load, expand and save requests sequentially on the IntentService worker thread,
 * choosing the work by the intent's action and announcing each result through a broadcast. Loading
 * accepts a PlaylistFile only when it is within an age limit. Expanding derives a new playlist
 * from the current one plus string-array resource tracks and may save it afterwards, and saving
 * writes the current playlist. The active playlist lives in a static field, and setStatus writes
 * the status both to a volatile field and to a private SharedPreferences file, so the static
 * status queries need no running instance. CANCEL is acted on in onStartCommand on the main thread
 * by raising a flag and cancelling the live file task or expander, which the worker inspects once
 * its step returns.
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
 * <p>An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.</p>
 */
public class Audio101010_PlaylistManager extends IntentService {

    /**
     * Shared by all instances in the process and kept after the service stops; set by successful
     * LOAD and EXPAND requests and by setCurrentPlaylist, read by SAVE and EXPAND.
     */
    private static Playlist currentPlaylist;

    /**
     * Last value given to setStatus; volatile because the main thread reads it in onDestroy while
     * the worker thread changes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The file task of the most recent load or save, kept so the main thread can flag it CANCELLED
     * from onStartCommand or onDestroy while the worker is inside load or save.
     */
    private volatile PlaylistFile playlistFile;
    private volatile PlaylistExpander expander;
    /**
     * Raised only by CANCEL and never lowered in this class, so from then on each LOAD with a
     * filename ends in CANCELLED_LOADING and each EXPAND with a current playlist ends in
     * CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled;

    public Audio101010_PlaylistManager() {
        super("Audio101010_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Gives back the playlist only after an error-free load of a file within the age limit; any
     * other outcome returns null and records STALE, NOT_FOUND or ERROR_LOADING as the reason.
     */
    private Playlist loadPlaylist(String filename, long validForMilliSecs) {
        Playlist playlist = null;
        playlistFile = new PlaylistFile();
        if (playlistFile == null) {
            return null;
        }
        try {
            // Taking the time before the read keeps the read's duration out of the file's age.
            final long now = System.currentTimeMillis();
            playlistFile.load(this, filename);
            // The cancel return leaves the status unchanged, so it still reads LOADING when
            // called from onHandleIntent; a load error sets ERROR_LOADING.
            if (playlistFile.isCancelled()) {
                // the thread has been interrupted
                return null;
            }
            if (playlistFile.hasError()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                return null;                // nothing to return on load errors
            }
            final long age = now - playlistFile.timestamp;
            // A limit of zero or less disables expiry, and a negative age (a file stamped in the
            // future) counts as stale. Example: a limit of 86400000 with a timestamp 90000000 ms
            // before now gives an age of 90000000, so the status becomes STALE and null is
            // returned.
            if (validForMilliSecs <= 0L || (age >= 0L && age <= validForMilliSecs)) {
                playlist = playlistFile.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
            } else {
                setStatus(PlaylistStatus.STALE);
            }
        } catch (FileNotFoundException e) {
            // Caught ahead of its superclass IOException, so a missing file yields NOT_FOUND
            // instead of ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Reads the preferences file, so callers need only a context, not a running service. The
     * result is UNKNOWN until a status is stored; the value stored by setStatus is an enum name
     * that valueOf turns back into the constant.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Get a reference to the SharedPreferences object
        SharedPreferences preferences = contextWrapper.getSharedPreferences("com.weldenia.faraqkitir2017.Audio101010.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null) {        // the preferences object exists
            if (preferences.contains("STATUS")) {
                status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * Sets the playlist that later EXPAND and SAVE requests work on, without touching the stored
     * status.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename yields ERROR_SAVING and an ERROR broadcast
     * before a file task exists. SAVING is recorded ahead of the write so onDestroy spares the
     * task, while a CANCEL in onStartCommand still flags it.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Assigning the field lets CANCEL and onDestroy reach this save task and releases any
        // earlier load task.
        playlistFile = new PlaylistFile(playlist);
        if (playlistFile == null) {
            return;
        }
        try {
            playlistFile.save(this, filename);
            // SAVED is committed ahead of the broadcast, so readStatus already returns it to a
            // receiver of PLAYLIST_SAVED.
            setStatus(PlaylistStatus.SAVED);
            // signal saving completion to the receivers to enable all the controls
            Intent localintent = new Intent();
            localintent.setAction("com.weldenia.faraqkitir2017.Audio101010.PlaylistManager.broadcast.PLAYLIST_SAVED");
            localintent.addCategory(Intent.CATEGORY_DEFAULT);
            localintent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(localintent);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * commit blocks until the write finishes, so readStatus returns the new value before any
     * broadcast that follows.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences preferences = getSharedPreferences("com.weldenia.faraqkitir2017.Audio101010.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * The status name travels with the broadcast, so callers update status first. Filename and
     * playlist id are added only when non-null, and every call here supplies at most one of them.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent localintent = new Intent();
        localintent.setAction("com.weldenia.faraqkitir2017.Audio101010.PlaylistManager.broadcast.ERROR");
        localintent.addCategory(Intent.CATEGORY_DEFAULT);
        localintent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            localintent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            localintent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(localintent);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING is counted here and in isSaving, so both return true while an expand runs.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Unless the status is SAVING, a pending or running load task is flagged CANCELLED so the
     * write in progress is not touched; a pending or running expander is cancelled either way.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
                playlistFile.state = TaskState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * The worker thread handles queued intents one after another in start order; a null intent or
     * an unmatched action is ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist playlist;
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.weldenia.faraqkitir2017.Audio101010.PlaylistManager.action.LOAD".equals(action)) {
                // Recorded before the filename check, so isLoading is true for the whole request.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME");
                // the playlist expires after one day unless told otherwise
                long validForMilliSecs = intent.getLongExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.MAX_AGE_MILLISECS", AlarmManager.INTERVAL_DAY);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // Status now reads FRESH, STALE, NOT_FOUND or ERROR_LOADING, or remains
                    // LOADING if the file task was cancelled.
                    playlist = loadPlaylist(filename, validForMilliSecs);
                    // just ignore the playlist, if the reading thread has been interrupted
                    if (!cancelled && (playlistFile == null || !playlistFile.isCancelled()) && (expander == null || !expander.isCancelled()))
                    {
                        if (playlist != null) {
                            // signal loading completion to the receivers to enable all the controls
                            if (playlist != null) {
                                Intent localintent = new Intent();
                                localintent.setAction("com.weldenia.faraqkitir2017.Audio101010.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                localintent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Only this path replaces the static playlist, so after a stale,
                                // missing or failed load EXPAND and SAVE keep using the earlier
                                // one.
                                currentPlaylist = playlist;
                                localintent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(localintent);
                            }
                        } else {
                            // signal playlist not loaded
                            Intent localintent = new Intent();
                            localintent.setAction("com.weldenia.faraqkitir2017.Audio101010.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            localintent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status extra carries the reason, such as NOT_FOUND when the file
                            // does not exist.
                            localintent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.STATUS", status.name());
                            localintent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(localintent);
                        }
                    } else {
                        // Taken when CANCEL set the flag, when the file task was cancelled, or
                        // when an expander from a previous EXPAND reports cancelled; any loaded
                        // playlist is dropped and currentPlaylist is left unchanged.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
            } else if ("com.weldenia.faraqkitir2017.Audio101010.PlaylistManager.action.EXPAND".equals(action)) {
                // check the state of the current playlist and expand it
                setStatus(PlaylistStatus.EXPANDING);
                // The static field is read once, so this branch keeps a single playlist even if
                // setCurrentPlaylist runs meanwhile.
                Playlist currentPlaylist = Audio101010_PlaylistManager.currentPlaylist;
                String id = null;
                if (currentPlaylist != null) {
                    id = currentPlaylist.getId();
                } else {
                    // Without a current playlist the request stops here, before any resource
                    // lookup.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // These must be string-array resource ids; getStringArray throws
                // Resources.NotFoundException for one that names no resource, such as the default
                // 0, and nothing in this method catches it.
                int filesResId = intent.getIntExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId = intent.getIntExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResId = intent.getIntExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String filename = intent.getStringExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME");
                // An empty filename disables saving, but a null one does not; with the flag set,
                // savePlaylist then records ERROR_SAVING after the expand succeeds.
                boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                playlist = null;
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylist.getId());
                    // Reported once: an expander left from an earlier request is not asked.
                    expander = null;
                } else if (currentPlaylist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // The expander is replaced before the arrays are loaded, so CANCEL from
                        // this point on acts on this build.
                        expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
                        if (expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            // The expander starts from the current playlist's tracks, author,
                            // album and path and adds the entries of the four resource arrays
                            // before build.
                            playlist = expander
                                    .setTracks(currentPlaylist.getTracks())
                                    .setAuthor(currentPlaylist.getAuthor())
                                    .setAlbum(currentPlaylist.getAlbum())
                                    .setPath(currentPlaylist.getPath())
                                    .addTracks(files, titles, descriptions, trackTypes)
                                    .build(this);
                        }
                    }
                }
                // Tested ahead of the result, so a build cancelled mid-way counts as
                // CANCELLED_EXPANDING even when it produced a playlist.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, id);
                } else if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    if (playlist != null) {
                        Intent localintent = new Intent();
                        localintent.setAction("com.weldenia.faraqkitir2017.Audio101010.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        localintent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Storing the expanded playlist here means a later SAVE writes it rather
                        // than the pre-expansion one.
                        Audio101010_PlaylistManager.currentPlaylist = playlist;
                        localintent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                        sendBroadcast(localintent);
                    }
                    // Saving follows the PLAYLIST_EXPANDED broadcast, so receivers hear of the
                    // expansion before the status becomes SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(playlist, filename);
                    }
                } else if (!cancelled) {
                    // Here build gave nothing back and no CANCEL arrived.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, id);
                }
            } else if ("com.weldenia.faraqkitir2017.Audio101010.PlaylistManager.action.SAVE".equals(action)) {
                // When currentPlaylist is null, savePlaylist overwrites this with ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            } else if ("com.weldenia.faraqkitir2017.Audio101010.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Checked on the main thread as each start request arrives, before queuing, so CANCEL can
        // reach a load or expand already running on the worker; queued, it would wait for that
        // work to end.
        if (intent != null && "com.weldenia.faraqkitir2017.Audio101010.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (playlistFile != null) {
                playlistFile.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Stopping calls onDestroy, which cancels the file task and expander again if either
            // is still pending or running.
            stopSelf();
        }
        // IntentService still queues the CANCEL intent; its branch in onHandleIntent does nothing
        // if reached.
        return super.onStartCommand(intent, flags, startId);
    }   //  onStartCommand()
}
