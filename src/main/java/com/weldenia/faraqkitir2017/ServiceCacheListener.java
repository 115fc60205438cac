/*
 * Forwards every onStatusChanged call, with uri and status unchanged, to broadcastStatusChange on
 * the AudioCacheService it was created with.
 */
package com.weldenia.faraqkitir2017;

/**
 * Broadcasts each status change of the service's map.
 */
final class ServiceCacheListener implements CacheListener {
    private final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String uri, CacheItemState status) {
        service.broadcastStatusChange(uri, status);
    }
}
