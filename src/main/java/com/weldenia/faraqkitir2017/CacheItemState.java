/*
 * Values are stored by name, so renaming a constant makes saved caches fail to load.
 */
package com.weldenia.faraqkitir2017;

/**
 * A cached item's download state and, while it is played, its play state.
 */
enum CacheItemState {
    NONE, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, READY, PLAYING, STREAMING, PAUSED, STOPPED
}
