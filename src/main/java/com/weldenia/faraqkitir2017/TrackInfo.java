package com.weldenia.faraqkitir2017;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the text fields and items read for a track.
 */
final class TrackInfo {
    /** Enclosing object. */
    final TrackInfoReader owner;

    /** Track title. */
    /*package*/ String title;

    /** Track author. */
    /*package*/ String artist;

    /** Track album. */
    /*package*/ String album;

    /** Track path. */
    /*package*/ String path;

    /** Sibling tracks. */
    /*package*/ List items;

    /**
     * Creates an empty object.
     *
     * @param owner Enclosing object.
     */
    private TrackInfo(final TrackInfoReader owner) {
        // Fields start as empty strings and an empty list rather than null.
        this.owner = owner;

        this.title = "";
        this.artist = "";
        this.album = "";
        this.path = "";

        this.items = new ArrayList<>();
    }

    /**
     * Package-level route to the private constructor; the byte argument is ignored.
     */
    TrackInfo(final TrackInfoReader owner, final byte unused) {
        this(owner);
    }
}
