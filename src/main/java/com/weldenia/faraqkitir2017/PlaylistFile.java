/*
 * Saves a Playlist as one JSON object in the app's private file storage and reads it back in two
 * steps: load parses the file and its timestamp, then getPlaylist rebuilds the Playlist from the
 * parsed JSON. load and save set state to RUNNING and then to FINISHED or FAILED. load's read loop
 * stops early when another thread sets CANCELLED, and state is then not moved to FINISHED.
 */
package com.weldenia.faraqkitir2017;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A playlist saved as JSON in the app's private files, with the time it was saved. Loading a file
 * that is not there throws FileNotFoundException. Another thread may cancel by setting state.
 */
final class PlaylistFile {
    /**
     * Written by load, getPlaylist and save, and by other threads to cancel; volatile so the read
     * loop sees a cancel.
     */
    volatile TaskState state = TaskState.PENDING;
    /** When the file was saved, in ms since the epoch. */
    long timestamp;
    private Playlist playlist;
    /**
     * Set only by a load that parsed; getPlaylist reads from it.
     */
    private JSONObject json;

    PlaylistFile() {
    }

    PlaylistFile(Playlist playlist) {
        this.playlist = playlist;
    }

    void load(Context context, String filename) throws IOException {
        state = TaskState.RUNNING;
        // A missing file throws from here, before any bytes are read.
        InputStream in = context.openFileInput(filename);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads the whole file into memory in chunks of 8192 bytes before parsing, stopping
            // early if cancelled.
            for (int n = in.read(buffer); n != -1 && !isCancelled(); n = in.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
            // Decoded as UTF-8, as save writes it; a missing timestamp is also a JSONException and
            // surfaces as an IOException.
            json = new JSONObject(bytes.toString("UTF-8"));
            timestamp = json.getLong("timestamp");
        } catch (JSONException e) {
            state = TaskState.FAILED;
            throw new IOException("Not a playlist file: " + filename, e);
        } finally {
            in.close();
        }
        if (!isCancelled()) {
            state = TaskState.FINISHED;
        }
    }

    /**
     * The playlist read by load, or null when none was read.
     */
    Playlist getPlaylist(Context context) {
        // Null before any load has parsed a file.
        if (json == null) {
            return null;
        }
        try {
            // id, items, playOrder and repeatMode are required; the other metadata fields may be
            // absent and then read as null.
            Playlist result = new Playlist(json.getString("id"));
            result.name = json.optString("name", null);
            result.description = json.optString("description", null);
            result.image = json.optString("image", null);
            result.category = json.optString("category", null);
            result.className = json.optString("className", null);
            JSONArray items = json.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // A missing item title or description reads as an empty string; an unknown type
                // name makes valueOf throw IllegalArgumentException, which is caught below.
                result.add(new AudioItem(item.getString("uri"), item.optString("title"),
                        item.optString("description"), StreamType.valueOf(item.getString("type"))));
            }
            // The current index is restored after the items are added, defaulting to 0.
            result.setCurrentIndex(json.optInt("currentIndex", 0));
            result.setPlayOrder(PlayOrder.valueOf(json.getString("playOrder")));
            result.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
            return result;
        } catch (JSONException | IllegalArgumentException e) {
            state = TaskState.FAILED;
            return null;
        }
    }

    void save(Context context, String filename) throws IOException {
        state = TaskState.RUNNING;
        try {
            JSONObject out = new JSONObject();
            // The save time is stored with the data so that load can read it back into timestamp.
            out.put("timestamp", System.currentTimeMillis());
            out.put("id", playlist.getId());
            // putOpt skips null values, so absent metadata is left out of the file and reads back
            // as null.
            out.putOpt("name", playlist.name);
            out.putOpt("description", playlist.description);
            out.putOpt("image", playlist.image);
            out.putOpt("category", playlist.category);
            out.putOpt("className", playlist.className);
            out.put("currentIndex", playlist.getCurrentIndex());
            out.put("playOrder", playlist.getPlayOrder().name());
            out.put("repeatMode", playlist.getRepeatMode().name());
            JSONArray items = new JSONArray();
            for (int i = 0; i < playlist.size(); i++) {
                AudioItem item = playlist.getItem(i);
                items.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
                        .put("description", item.getDescription()).put("type", item.getType().name()));
            }
            out.put("items", items);
            // MODE_PRIVATE replaces any existing file of that name.
            OutputStream stream = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                // The JSON is built in full before the file is opened, so a JSONException never
                // leaves a half-written file.
                stream.write(out.toString().getBytes("UTF-8"));
            } finally {
                stream.close();
            }
        } catch (JSONException e) {
            state = TaskState.FAILED;
            throw new IOException("Cannot write " + filename, e);
        }
        state = TaskState.FINISHED;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    boolean hasError() {
        return state == TaskState.FAILED;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }
}
