/*
 * Immutable holder of six tag strings, any of which may be null. empty() always returns the same
 * shared instance, whose fields are all null, so no new object is made for it.
 */
package com.weldenia.faraqkitir2017;

/**
 * The tags of a track.
 */
final class TrackInfo2 {
    /**
     * Can be shared safely between callers because every field is final.
     */
    private static final TrackInfo2 EMPTY = new TrackInfo2(null, null, null, null, null, null);
    final String title;
    final String artist;
    final String album;
    final String year;
    final String duration;
    final String genre;

    TrackInfo2(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    static TrackInfo2 empty() {
        return EMPTY;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }
}
