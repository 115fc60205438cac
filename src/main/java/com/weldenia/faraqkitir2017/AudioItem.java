/*
 * Immutable value for one track, passed between components as a Parcelable. The constructor turns
 * null texts into "", so getUri, getTitle and getDescription never return null. The kind decides
 * how the track is handled: ASSET is read from the app's assets, STREAM may be shared and cached,
 * and LIVE may only be shared.
 */
package com.weldenia.faraqkitir2017;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: its location (a path in the playlist's assets folder, or a URL), title,
 * description and kind.
 */
public class AudioItem implements Parcelable {
    private final String uri;
    private final String title;
    private final String description;
    private final StreamType type;

    AudioItem(String uri, String title, String description, StreamType type) {
        this.uri = uri == null ? "" : uri;
        this.title = title == null ? "" : title;
        this.description = description == null ? "" : description;
        this.type = type;
    }

    String getUri() {
        return uri;
    }

    String getTitle() {
        return title;
    }

    String getDescription() {
        return description;
    }

    StreamType getType() {
        return type;
    }

    /** The track arrays carry no tags; the track-info dialog reads them from the file. */
    String getArtist() {
        return "";
    }

    String getAlbum() {
        return "";
    }

    String getYear() {
        return "";
    }

    /** A remote track, whose URL is worth sharing. */
    boolean isLink() {
        return type == StreamType.STREAM || type == StreamType.LIVE;
    }

    /** A remote file that the audio cache can download. */
    boolean isCacheable() {
        return type == StreamType.STREAM;
    }

    static AudioItem empty() {
        // Uses the STREAM kind, so isLink and isCacheable are both true for the empty item.
        return new AudioItem("", "", "", StreamType.STREAM);
    }

    boolean isAsset() {
        return type == StreamType.ASSET;
    }

    /**
     * Two items are the same track when both exist and have the same location and kind.
     */
    static boolean isSameItem(AudioItem a, AudioItem b) {
        // Title and description are not compared, so the same location under another title still
        // counts as the same track.
        return a != null && b != null && a.uri.equals(b.uri) && a.type == b.type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (uri, title, description, type name) must match the read order in
        // createFromParcel.
        dest.writeString(uri);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(type.name());
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // valueOf throws IllegalArgumentException if the type name is not a StreamType
            // constant.
            return new AudioItem(in.readString(), in.readString(), in.readString(), StreamType.valueOf(in.readString()));
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
