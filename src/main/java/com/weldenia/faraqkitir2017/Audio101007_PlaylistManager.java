/*
 * Loads, expands and saves a playlist on the IntentService worker thread, picking the job from
 * each Intent's action and announcing results by broadcast. Every step records a status in a
 * volatile field and, through setStatus, in a private SharedPreferences file under STATUS, so the
 * static helpers can report progress from any ContextWrapper. The playlist produced by LOAD or
 * EXPAND sits in a static field that EXPAND and SAVE read, so LOAD or setCurrentPlaylist must come
 * first. CANCEL is acted on in onStartCommand, before queueing: it raises a flag and cancels the
 * current file task or expander, which the worker checks once its step returns.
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
 * An {@link android.app.IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio101007_PlaylistManager extends IntentService {
    /**
     * Builder for the most recent EXPAND; volatile because onStartCommand and onDestroy cancel it
     * from the main thread while the worker thread assigns and reads it.
     */
    private volatile PlaylistExpander expander = null;
    /**
     * File task of the most recent load or save, replaced at each one; CANCEL and onDestroy mark
     * its state CANCELLED from the main thread.
     */
    private volatile PlaylistFile playlistCache = null;
    /**
     * Raised by a CANCEL Intent and not reset anywhere in this class, so a later LOAD or EXPAND on
     * this instance that reaches its cancellation check ends as cancelled.
     */
    private volatile boolean cancelled = false;
    /**
     * In-memory copy of the last status given to setStatus; the broadcasts take their STATUS extra
     * from it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so it outlives one service instance and is shared with callers of getCurrentPlaylist
     * and setCurrentPlaylist; LOAD and EXPAND replace it only on success.
     */
    private static Playlist currentPlaylist = null;

    public Audio101007_PlaylistManager() {
        // IntentService uses the name given here for its worker thread.
        super("Audio101007_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Hands back the playlist from getPlaylist only when the file loads without error or
     * cancellation and its timestamp lies within maxAgeInMillisecs; the other paths return null
     * after setting NOT_FOUND, ERROR_LOADING or STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMillisecs) {
        Playlist result = null;

        // Kept in the field, not a local, so CANCEL or onDestroy can reach the task while load
        // runs.
        playlistCache = new PlaylistFile();
        if (playlistCache != null) {
            try {
                // Taken before load so the time spent reading does not count toward the file's
                // age.
                long nowInMillisecs = System.currentTimeMillis();
                playlistCache.load(this, filename);
                // A cancelled load returns null without a new status, so the status stays
                // LOADING; a failed one sets ERROR_LOADING.
                if (playlistCache.isCancelled() || playlistCache.hasError()) {
                    // Stop loading the playlist
                    if (playlistCache.hasError()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    // With the default limit of AlarmManager.INTERVAL_DAY, 86,400,000 ms, a
                    // timestamp 90,000,000 ms before now exceeds it and gives STALE; a timestamp
                    // after now gives a negative age and is also STALE, while a limit of 0 or less
                    // skips the check.
                    long ageInMillisecs = nowInMillisecs - playlistCache.timestamp;
                    if (maxAgeInMillisecs > 0 && (ageInMillisecs < 0 || ageInMillisecs > maxAgeInMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                        // Stop loading the playlist
                    } else {
                        result = playlistCache.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Reads the status setStatus last committed, returning UNKNOWN when none is stored, so any
     * component with a ContextWrapper can check progress, even once the service has stopped.
     */
    static PlaylistStatus readStoredStatus(ContextWrapper cw) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = cw.getSharedPreferences("com.weldenia.faraqkitir2017.Audio101007.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(statusName);
        }
        return result;
    }

    /**
     * Seeds the playlist that EXPAND and SAVE operate on without a prior LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audio101007_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename ends in ERROR_SAVING and an error broadcast;
     * otherwise a fresh PlaylistFile writes it and PLAYLIST_SAVED carries the filename, or an
     * IOException gives ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // Set again here because the EXPAND path calls in with status EXPANDED; SAVING keeps
            // onDestroy from marking the write cancelled.
            setStatus(PlaylistStatus.SAVING);
            // Replaces the load task in the field, so a CANCEL during the write targets this save.
            playlistCache = new PlaylistFile(playlist);
            if (playlistCache != null) {
                try {
                    playlistCache.save(this, filename);
                    // Committed before the broadcast, so a receiver that queries the stored status
                    // already sees SAVED.
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();

                    intent.setAction("com.weldenia.faraqkitir2017.Audio101007.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Updates the field first, then commits the enum name; commit writes synchronously, so the
     * static helpers see the new status once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences prefs = getSharedPreferences("com.weldenia.faraqkitir2017.Audio101007.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra is read from the status field, so callers store the failure status before
     * calling; filename and playlist id are attached only when not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();

        intent.setAction("com.weldenia.faraqkitir2017.Audio101007.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(intent);
    }

    /**
     * Each of these helpers reads the committed status, so it answers without a reference to a
     * running service.
     */
    static boolean isExpanding(ContextWrapper cw) {
        return readStoredStatus(cw) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStoredStatus(cw);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStoredStatus(cw);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish; otherwise a pending or running load is marked
        // CANCELLED, and a pending or running expander is cancelled in either case.
        if (status != PlaylistStatus.SAVING) {
            if (playlistCache != null && (playlistCache.isPending() || playlistCache.isRunning()))
                playlistCache.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, one queued Intent at a time; an action matching none of the
        // branches does nothing.
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.weldenia.faraqkitir2017.Audio101007.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored before the filename is checked, so the static helpers report
                // it at once.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME");
                // Falls back to AlarmManager.INTERVAL_DAY, one day in milliseconds, when the
                // caller gives no maximum age.
                long maxAgeInMillisecs = intent.getLongExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        AlarmManager.INTERVAL_DAY);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeInMillisecs);

                    // Checked after loadPlaylist returns: the flag, a cancelled file task or a
                    // cancelled expander turns the request into CANCELLED_LOADING, and any
                    // playlist just read is dropped.
                    if (!cancelled && ((playlistCache == null || !playlistCache.isCancelled()) &&
                            (expander == null || !expander.isCancelled()))) {
                        // A null result keeps the status loadPlaylist left, such as NOT_FOUND,
                        // STALE or ERROR_LOADING, and receivers get it in the STATUS extra.
                        if (playlist == null) {
                            Intent broadcastIntent = new Intent();

                            broadcastIntent.setAction("com.weldenia.faraqkitir2017.Audio101007.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        } else {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();

                                broadcastIntent.setAction("com.weldenia.faraqkitir2017.Audio101007.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before the broadcast so a receiver calling
                                // getCurrentPlaylist finds the new playlist.
                                Audio101007_PlaylistManager.currentPlaylist = playlist;
                                broadcastIntent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcastIntent);
                            }
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
            } else if ("com.weldenia.faraqkitir2017.Audio101007.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // With no current playlist the request ends in ERROR_EXPANDING and an error
                // broadcast carrying neither filename nor id.
                Playlist playlist = Audio101007_PlaylistManager.currentPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    // Taken before the local playlist can be replaced or cleared, so later error
                    // broadcasts still carry the id.
                    String playlistId = playlist.getId();
                    // Each of the four resource ids defaults to 0, so the caller must supply all
                    // four, each naming a string-array resource.
                    int filesRes = intent.getIntExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesRes = intent.getIntExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsRes = intent.getIntExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesRes = intent.getIntExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME");
                    // An empty filename turns saving off; a null one with the flag set passes this
                    // test, and savePlaylist then ends in ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                        // Reported once: an expander left from an earlier request is not asked.
                        expander = null;
                    } else {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                String[] files = res.getStringArray(filesRes);
                                String[] titles = res.getStringArray(titlesRes);
                                String[] descriptions = res.getStringArray(descriptionsRes);
                                String[] trackTypes = res.getStringArray(trackTypesRes);

                                // The expander starts from the current id and name, copies
                                // description, image, existing tracks and category, takes the four
                                // resource arrays through addTracks, and build yields the playlist
                                // that replaces the local one.
                                playlist = expander.setDescription(playlist.getDescription())
                                        .setImage(playlist.getImage())
                                        .setTracks(playlist.getTracks())
                                        .setCategory(playlist.getCategory())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build(this);
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    }

                    // A cancelled expander wins first, then a null result without the flag is an
                    // error, then a non-null result succeeds; the flagged path, with both values
                    // cleared, matches none of them.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist == null && !cancelled) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();

                            broadcastIntent.setAction("com.weldenia.faraqkitir2017.Audio101007.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before its id is broadcast.
                            Audio101007_PlaylistManager.currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // Runs in the same worker call, after PLAYLIST_EXPANDED has been sent.
                        if (saveAfterExpanding)
                            savePlaylist(playlist, filename);
                    }
                }
            } else if ("com.weldenia.faraqkitir2017.Audio101007.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE works on the shared current playlist; savePlaylist stores SAVING again and
                // turns a missing playlist or filename into ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(Audio101007_PlaylistManager.currentPlaylist,
                        intent.getStringExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME"));
            } else if ("com.weldenia.faraqkitir2017.Audio101007.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before the Intent is queued, so CANCEL reaches the flag and the
     * current file task or expander while the worker is still busy; stopSelf asks the service to
     * stop, and the Intent still goes to super, where onHandleIntent does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.weldenia.faraqkitir2017.Audio101007.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (playlistCache != null)
                    playlistCache.state = TaskState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
