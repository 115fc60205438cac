/*
 * Passes each status change reported for a loaded map on to the owning AudioCacheService as a
 * broadcast.
 */
package com.weldenia.faraqkitir2017;

/**
 * Broadcasts each status change of a map that the loader brought in.
 */
final class LoadedCacheListener implements CacheListener {
    private final AudioCacheService$AudioCacheLoaderReceiver receiver;

    LoadedCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onStatusChanged(String uri, CacheItemState status) {
        receiver.service.broadcastStatusChange(uri, status);
    }
}
