/*
 * Precomputed lookup tables that turn the ordinal of each PlayOrder, PlaylistStatus, PlayerState
 * and RepeatMode constant into a small case number for switch statements. A switch over
 * map[value.ordinal()] then matches these numbers instead of the constants themselves.
 */
package com.weldenia.faraqkitir2017;

// Maps enum ordinals to the case numbers used by switch statements
final class EnumOrdinalMaps {
    /**
     * Sized by the enum's current constant count. Constants given no entry stay 0, which matches
     * no numbered case.
     */
    static final int[] switchMapPlayOrder = new int[PlayOrder.values().length];
    static final int[] switchMapStorageError;
    static final int[] switchMapPlayerState;
    static final int[] switchMapRepeatMode;

    static {
        try {
            // Each assignment has its own catch for NoSuchFieldError, so a constant missing at
            // runtime leaves only its own slot at 0 and the remaining entries are still filled in.
            switchMapPlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            switchMapPlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        switchMapStorageError = new int[PlaylistStatus.values().length];
        try {
            switchMapStorageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            switchMapStorageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            switchMapStorageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        switchMapPlayerState = new int[PlayerState.values().length];
        try {
            switchMapPlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            switchMapPlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            switchMapPlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            switchMapPlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // For example, if ONE_TRACK has ordinal 1, slot 1 holds 2, so a switch on
        // switchMapRepeatMode[mode.ordinal()] takes case 2.
        switchMapRepeatMode = new int[RepeatMode.values().length];
        try {
            switchMapRepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            switchMapRepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            switchMapRepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
