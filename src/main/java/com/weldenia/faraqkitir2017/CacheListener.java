/*
 * AudioCacheMap calls it only from setStatus, after storing the new status.
 */
package com.weldenia.faraqkitir2017;

/**
 * Told when an item of the cache map changes state.
 */
interface CacheListener {
    void onStatusChanged(String uri, CacheItemState status);
}
