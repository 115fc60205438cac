/*
 * Lists the load, expand and save phases a playlist manager reports; renaming a constant stops
 * stored names from being read back.
 */
package com.weldenia.faraqkitir2017;

/**
 * What a playlist manager last did with its playlist. The names are stored in preferences and
 * intents and read back with valueOf.
 */
enum PlaylistStatus {
    UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
