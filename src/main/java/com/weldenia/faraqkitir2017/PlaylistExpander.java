/*
 * Collects playlist metadata, four parallel track arrays and play settings through chained
 * setters, then turns them into a Playlist in build. The id/name constructor creates the Playlist
 * up front so the metadata setters can write into it. The context-only constructor leaves it null,
 * and build then makes a fresh Playlist from the id given by setId. The state field is volatile so
 * that a cancel from another thread is seen by the build loop, which checks it before each entry,
 * and by expand, which checks it before each line.
 */
package com.weldenia.faraqkitir2017;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Builds a Playlist. A screen builds one from its four track arrays; a playlist manager expands
 * one on its worker thread, where each entry of type "playlist" is an M3U file (in the
 * playlist's assets folder, or at a URL) whose tracks take its place. An expansion can be
 * cancelled from another thread.
 */
final class PlaylistExpander {
    /**
     * Null after the context-only constructor; build then creates its own Playlist from id.
     */
    private final Playlist playlist;
    private String id;
    private Context context;
    /**
     * The four arrays are parallel, indexed by track; files alone sets the track count, and
     * shorter arrays fall back to defaults in build.
     */
    private String[] files = new String[0];
    private String[] titles = new String[0];
    private String[] descriptions = new String[0];
    private String[] types = new String[0];
    /**
     * Volatile so a CANCELLED written by another thread is seen by a running build or expand loop.
     */
    private volatile TaskState state = TaskState.PENDING;

    PlaylistExpander(Context context) {
        this.context = context;
        this.playlist = null;
    }

    PlaylistExpander(String id, String name) {
        this.id = id;
        this.playlist = new Playlist(id);
        playlist.name = name;
    }

    PlaylistExpander setId(String id) {
        this.id = id;
        return this;
    }

    /**
     * Index i of each of the four resource arrays describes the same track, so the arrays must be
     * kept in the same order.
     */
    PlaylistExpander setTracks(Context context, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) {
        Resources resources = context.getResources();
        return addTracks(resources.getStringArray(filesResId), resources.getStringArray(titlesResId),
                resources.getStringArray(descriptionsResId), resources.getStringArray(trackTypesResId));
    }

    /**
     * Stores references to the caller's arrays, not copies of them.
     */
    PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.types = types;
        return this;
    }

    private ExpandMode expandMode = ExpandMode.AUTOMATIC;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private String owner;

    PlaylistExpander setExpandMode(ExpandMode expandMode) {
        this.expandMode = expandMode;
        return this;
    }

    PlaylistExpander setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
        return this;
    }

    PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    PlaylistExpander setOwner(String className) {
        this.owner = className;
        return this;
    }

    /**
     * The metadata setters write into the Playlist made by the id/name constructor, so they
     * require that constructor.
     */
    PlaylistExpander setDescription(String description) {
        playlist.description = description;
        return this;
    }

    PlaylistExpander setImage(String image) {
        playlist.image = image;
        return this;
    }

    PlaylistExpander setCategory(String category) {
        playlist.category = category;
        return this;
    }

    PlaylistExpander setTracks(String tracks) {
        playlist.tracks = tracks;
        return this;
    }

    PlaylistExpander setAuthor(String author) {
        playlist.author = author;
        return this;
    }

    PlaylistExpander setAlbum(String album) {
        playlist.album = album;
        return this;
    }

    PlaylistExpander setPath(String path) {
        playlist.path = path;
        return this;
    }

    PlaylistExpander setCreationTime(String creationTime) {
        playlist.creationTime = creationTime;
        return this;
    }

    /**
     * The screen's build: the tracks as the arrays give them.
     */
    Playlist build() {
        // Uses the context given to the context-only constructor for asset access.
        return build(context);
    }

    /**
     * Builds the playlist, expanding "playlist" entries through the context's assets. Returns null
     * when an entry cannot be read or no id was given.
     */
    Playlist build(Context context) {
        // Without an id no Playlist can be created, so state stays PENDING and null is returned.
        if (id == null) {
            return null;
        }
        state = TaskState.RUNNING;
        // Reuses the Playlist made by the id/name constructor, keeping its metadata, or else
        // starts a bare one with the id.
        Playlist result = playlist != null ? playlist : new Playlist(id);
        result.expandMode = expandMode;
        result.className = owner;
        try {
            // Cancel is checked before each entry; a cancelled build still returns the tracks
            // gathered so far with play order and repeat applied, and state stays CANCELLED.
            for (int i = 0; i < files.length && !isCancelled(); i++) {
                // A missing type word becomes null, which fromWord maps to STREAM; e.g. three
                // files with two type words treat the third file as STREAM.
                StreamType type = StreamType.fromWord(i < types.length ? types[i] : null);
                String description = i < descriptions.length ? descriptions[i] : "";
                if (type == StreamType.PLAYLIST) {
                    expand(context, files[i], description, result);
                } else {
                    // A missing title falls back to the file string itself.
                    result.add(new AudioItem(files[i], i < titles.length ? titles[i] : files[i], description, type));
                }
            }
        } catch (IOException e) {
            // One unreadable playlist file fails the whole build, and the tracks already added are
            // not returned.
            state = TaskState.FAILED;
            return null;
        }
        // Order and repeat are applied after all tracks are in, so they also cover the tracks
        // taken from expanded files.
        result.setPlayOrder(playOrder);
        result.setRepeatMode(repeatMode);
        if (!isCancelled()) {
            state = TaskState.FINISHED;
        }
        return result;
    }

    private void expand(Context context, String file, String description, Playlist result) throws IOException {
        // Only http and https entries are opened as URLs; anything else is an asset path under the
        // folder named by the id.
        boolean remote = file.startsWith("http://") || file.startsWith("https://");
        InputStream in = remote ? new URL(file).openStream() : context.getAssets().open(id + "/" + file);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String title = null;
            for (String line = reader.readLine(); line != null && !isCancelled(); line = reader.readLine()) {
                line = line.trim();
                // An #EXTINF line sets the title of the next track to the trimmed text after its
                // first comma.
                if (line.startsWith("#EXTINF:") && line.indexOf(',') > 0) {
                    title = line.substring(line.indexOf(',') + 1).trim();
                } else if (line.length() > 0 && !line.startsWith("#")) {
                    boolean url = line.startsWith("http://") || line.startsWith("https://");
                    if (title == null) {
                        // Without a preceding #EXTINF the title is the last path segment; e.g.
                        // music/intro.mp3 gives intro.mp3.
                        title = line.substring(line.lastIndexOf('/') + 1);
                    }
                    // Expanded tracks take the description of the playlist entry; entries that are
                    // not http or https URLs become ASSET tracks.
                    result.add(new AudioItem(line, title, description, url ? StreamType.STREAM : StreamType.ASSET));
                    // Reset so that an #EXTINF title applies to one track only.
                    title = null;
                }
            }
        } finally {
            // Closing in finally also runs when a cancel stops the loop or reading throws.
            in.close();
        }
    }

    /**
     * May be called from any thread; the loops in build and expand stop at their next check.
     */
    void cancel() {
        state = TaskState.CANCELLED;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }
}
