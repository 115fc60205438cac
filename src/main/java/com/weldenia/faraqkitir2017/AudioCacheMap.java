/*
 * Keeps one mutable CacheItem per uri, in insertion order, and implements CacheManager over it.
 * Setters create an entry on first use, while getters answer an unknown uri with the shared empty
 * item and never add one. Only setStatus tells the listener. The map is copied whole through a
 * Parcel and stored as a JSON array; the JSON drops progress, and neither form keeps the listener.
 */
package com.weldenia.faraqkitir2017;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache: an item per uri, with the files in the app's folder on external storage.
 * It travels whole in intents and is kept as JSON by AudioCacheSaver and AudioCacheLoader.
 */
final class AudioCacheMap implements CacheManager, Parcelable {
    static final AudioCacheMap EMPTY = new AudioCacheMap();
    private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
    private CacheListener listener;

    AudioCacheMap() {
    }

    /**
     * Get-or-create used by every setter, so the first write for a new uri adds an entry at the
     * end of the order.
     */
    private CacheItem item(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem(uri);
            items.put(uri, item);
        }
        return item;
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public String getCacheDirectory() {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.weldenia.faraqkitir2017/cache/audio").getPath();
    }

    @Override
    public CacheItem getItem(String uri) {
        // Looks up without creating: an unknown uri gets CacheItem.empty(), with status NONE, path
        // "" and complete false.
        CacheItem item = items.get(uri);
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public boolean contains(String uri) {
        return items.containsKey(uri);
    }

    @Override
    public boolean isCached(String uri) {
        // True only when the uri has an entry and its file is marked complete, so an entry that is
        // still downloading answers false.
        return contains(uri) && items.get(uri).complete;
    }

    @Override
    public CacheItemState getStatus(String uri) {
        return getItem(uri).status;
    }

    @Override
    public void setProgress(String uri, int progress) {
        item(uri).progress = progress;
    }

    @Override
    public void setProgressStatus(String uri, int progress, CacheItemState status) {
        // Progress is stored before setStatus fires the listener, so a listener that reads the
        // item sees the new progress.
        setProgress(uri, progress);
        setStatus(uri, status);
    }

    @Override
    public void setStatus(String uri, CacheItemState status) {
        item(uri).status = status;
        if (listener != null) {
            listener.onStatusChanged(uri, status);
        }
    }

    @Override
    public void setComplete(String uri, boolean complete) {
        item(uri).complete = complete;
    }

    @Override
    public void setPath(String uri, String path) {
        item(uri).path = path;
    }

    void setPosition(String uri, int position) {
        item(uri).position = position;
    }

    @Override
    public String getFilePath(String uri) {
        return getItem(uri).path;
    }

    @Override
    public String getFileName(String uri) {
        // Keeps the text after the last slash and cuts any query, e.g. "a/b/song.mp3?x=1" gives
        // "song.mp3". With no slash, lastIndexOf gives -1, so the whole uri is kept.
        String name = uri.substring(uri.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        return query >= 0 ? name.substring(0, query) : name;
    }

    /** A file in the cache folder whose name is unique to the uri. */
    @Override
    public String getTempPath(String uri) {
        // The hex of uri.hashCode() goes in front of the file name, so two uris ending in the same
        // file name get different temp files.
        return new File(getCacheDirectory(), Integer.toHexString(uri.hashCode()) + "_" + getFileName(uri)).getPath();
    }

    String toJson() throws JSONException {
        JSONArray array = new JSONArray();
        // Progress is not written, so every item read back by fromJson has progress 0.
        for (CacheItem item : items.values()) {
            array.put(new JSONObject().put("uri", item.uri).put("path", item.path).put("complete", item.complete)
                    .put("status", item.status.name()).put("position", item.position));
        }
        return array.toString();
    }

    static AudioCacheMap fromJson(String json) throws JSONException {
        AudioCacheMap map = new AudioCacheMap();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            // Going through item() means a uri listed twice keeps one entry, filled from its later
            // object.
            CacheItem item = map.item(o.getString("uri"));
            item.path = o.getString("path");
            item.complete = o.getBoolean("complete");
            // valueOf throws IllegalArgumentException for an unknown status name, and fromJson
            // passes it on to the caller.
            item.status = CacheItemState.valueOf(o.getString("status"));
            item.position = o.getInt("position");
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the items are written; the listener stays behind, so a map read from a Parcel has
        // none until setListener is called.
        dest.writeTypedArray(items.values().toArray(new CacheItem[0]), flags);
    }

    static final Creator<AudioCacheMap> CREATOR = new Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            for (CacheItem item : in.createTypedArray(CacheItem.CREATOR)) {
                map.items.put(item.uri, item);
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
