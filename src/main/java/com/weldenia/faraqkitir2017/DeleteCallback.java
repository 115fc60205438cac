/*
 * Takes the outcome of a cached file's deletion to AudioCacheService. On success it clears the
 * complete flag, sets the status to READY and broadcasts the deletion. On failure it broadcasts an
 * error naming the path.
 */
package com.weldenia.faraqkitir2017;

/**
 * When a cached file is deleted, marks its item no longer cached and READY, and says so.
 */
final class DeleteCallback {
    private final AudioCacheService service;
    private final String uri;
    private final String path;

    DeleteCallback(AudioCacheService service, String uri, String path) {
        this.service = service;
        this.uri = uri;
        this.path = path;
    }

    void onDeleted(boolean deleted) {
        if (deleted) {
            service.setComplete(uri, false);
            service.setStatus(uri, CacheItemState.READY);
            service.broadcastDeleted(uri, path);
        } else {
            service.broadcastErrorMessage(uri, "Unable to delete " + path);
        }
    }
}
