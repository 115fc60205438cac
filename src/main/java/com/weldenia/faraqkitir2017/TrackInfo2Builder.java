/*
 * Collects tag values one setter at a time and passes them to TrackInfo2 in build; fields never
 * set stay null. Each setter returns this for chaining, and build can be called more than once,
 * each call making a new TrackInfo2 from the current values.
 */
package com.weldenia.faraqkitir2017;

final class TrackInfo2Builder {
    private String title;
    private String artist;
    private String album;
    private String year;
    private String duration;
    private String genre;

    TrackInfo2Builder title(String title) {
        this.title = title;
        return this;
    }

    TrackInfo2Builder artist(String artist) {
        this.artist = artist;
        return this;
    }

    TrackInfo2Builder album(String album) {
        this.album = album;
        return this;
    }

    TrackInfo2Builder year(String year) {
        this.year = year;
        return this;
    }

    TrackInfo2Builder duration(String duration) {
        this.duration = duration;
        return this;
    }

    TrackInfo2Builder genre(String genre) {
        this.genre = genre;
        return this;
    }

    TrackInfo2 build() {
        return new TrackInfo2(title, artist, album, year, duration, genre);
    }
}
