/*
 * Per-uri cache bookkeeping, implemented by AudioCacheMap, where setters add a missing uri and
 * getters do not.
 */
package com.weldenia.faraqkitir2017;

/**
 * What the audio cache knows of each uri: its file, whether the file is complete, and its state.
 */
interface CacheManager {
    void setListener(CacheListener listener);

    String getCacheDirectory();

    CacheItem getItem(String uri);

    boolean contains(String uri);

    boolean isCached(String uri);

    CacheItemState getStatus(String uri);

    void setProgress(String uri, int progress);

    void setProgressStatus(String uri, int progress, CacheItemState status);

    void setStatus(String uri, CacheItemState status);

    void setComplete(String uri, boolean complete);

    void setPath(String uri, String path);

    String getFilePath(String uri);

    String getFileName(String uri);

    /**
     * In AudioCacheMap the path joins the cache directory, a hash prefix and the uri's file name.
     */
    String getTempPath(String uri);
}
