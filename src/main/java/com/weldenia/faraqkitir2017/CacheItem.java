/*
 * Mutable record that the cache map edits in place through its package-level fields; it is copied
 * as a Parcelable.
 */
package com.weldenia.faraqkitir2017;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One uri of the audio cache: where its file is, whether the file is complete, its state, the
 * download progress and the position to resume playing from.
 */
final class CacheItem implements Parcelable {
    /**
     * One shared instance with uri "", returned for unknown uris, with status NONE, path "" and
     * complete false.
     */
    private static final CacheItem EMPTY = new CacheItem("");
    final String uri;
    String path = "";
    boolean complete;
    CacheItemState status = CacheItemState.NONE;
    int progress;
    int position;

    CacheItem(String uri) {
        this.uri = uri;
    }

    static CacheItem empty() {
        return EMPTY;
    }

    boolean isComplete() {
        return complete;
    }

    CacheItemState getState() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeString(path);
        // The boolean is written as int 1 or 0 and read back as true only for 1.
        dest.writeInt(complete ? 1 : 0);
        // The order (uri, path, complete, status name, progress, position) must match
        // createFromParcel field by field.
        dest.writeString(status.name());
        dest.writeInt(progress);
        dest.writeInt(position);
    }

    static final Creator<CacheItem> CREATOR = new Creator<CacheItem>() {
        @Override
        public CacheItem createFromParcel(Parcel in) {
            CacheItem item = new CacheItem(in.readString());
            item.path = in.readString();
            item.complete = in.readInt() == 1;
            // valueOf throws IllegalArgumentException for a name that is not a CacheItemState
            // constant.
            item.status = CacheItemState.valueOf(in.readString());
            item.progress = in.readInt();
            item.position = in.readInt();
            return item;
        }

        @Override
        public CacheItem[] newArray(int size) {
            return new CacheItem[size];
        }
    };
}
