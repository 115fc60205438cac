/*
 * Track kinds that PlaylistExpander reads from words and PlaylistFile stores by constant name.
 */
package com.weldenia.faraqkitir2017;

/**
 * The kind of a track, named in lower case by the R.array.*_track_types words: a file in the
 * playlist's assets folder, a remote file, a live stream, or a playlist file whose tracks the
 * playlist manager expands.
 */
enum StreamType {
    ASSET, STREAM, LIVE, PLAYLIST;

    /**
     * Matching ignores case; null or an unknown word falls back to STREAM, e.g. "Live" gives LIVE
     * and "mp3" gives STREAM.
     */
    static StreamType fromWord(String word) {
        for (StreamType type : values()) {
            if (type.name().equalsIgnoreCase(word)) {
                return type;
            }
        }
        return STREAM;
    }

    boolean isLocal() {
        return this == ASSET;
    }

    boolean isLiveStream() {
        return this == LIVE;
    }
}
