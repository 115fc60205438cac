/*
 * Immutable holder of one SHOUTcast status: six counters and the current song title, set once by
 * the constructor and only read afterwards. The constructor takes them in the order current
 * listeners, status, peak, max, unique, bitrate, title.
 */
package com.weldenia.faraqkitir2017;

/**
 * A live stream's status as its SHOUTcast page 7.html gives it.
 */
final class AudioResult {
    /**
     * A single shared instance. Callers test for "no status" by identity, so a separately built
     * all-zero result does not count as empty.
     */
    private static final AudioResult EMPTY = new AudioResult(0, 0, 0, 0, 0, 0, "");
    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    AudioResult(int currentListeners, int status, int peakListeners, int maxListeners, int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /** Stands for "no status", compared by identity. */
    static AudioResult empty() {
        return EMPTY;
    }

    /** Not 0 when the stream is on the air. */
    int getStatus() {
        return status;
    }

    int getCurrentListeners() {
        return currentListeners;
    }

    int getUniqueListeners() {
        return uniqueListeners;
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int getMaxListeners() {
        return maxListeners;
    }

    int getBitrate() {
        return bitrate;
    }

    String getSongTitle() {
        return songTitle;
    }
}
