/*
 * The player's states; Paused is the one that starts the time blink on connection.
 */
package com.weldenia.faraqkitir2017;

/**
 * The player's state; the name travels in the STATE extra.
 */
enum PlayerState {
    Preparing, Playing, Paused, Stopped
}
