/*
 * Two constants that let code handling a move tell a user skip from the end of a track.
 */
package com.weldenia.faraqkitir2017;

/**
 * Why the playlist moves on: the user asked (MANUAL) or the track ended (COMPLETED).
 */
enum SkipReason {
    MANUAL, COMPLETED
}
