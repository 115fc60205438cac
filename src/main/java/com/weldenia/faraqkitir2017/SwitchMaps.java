package com.weldenia.faraqkitir2017;

/**
 * Maps enum ordinals to the case indexes of switch statements.
 */
final class SwitchMaps {
    /**
     * Each array is indexed by enum ordinal. A slot left at 0 matches no case, so that constant
     * takes the default branch of any switch that reads it.
     */
    static final int[] $SwitchMap$com$weldenia$faraqkitir2017$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$weldenia$faraqkitir2017$PlaylistStatus;
    static final int[] $SwitchMap$com$weldenia$faraqkitir2017$PlayerState;
    static final int[] $SwitchMap$com$weldenia$faraqkitir2017$RepeatMode;

    static {
        // Each entry has its own guard. If a constant is missing at run time, NoSuchFieldError
        // skips only that entry and the other entries are still filled.
        try {
            $SwitchMap$com$weldenia$faraqkitir2017$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$weldenia$faraqkitir2017$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Sized from values() at run time, so the array fits whatever number of constants the enum
        // has then.
        $SwitchMap$com$weldenia$faraqkitir2017$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$weldenia$faraqkitir2017$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$weldenia$faraqkitir2017$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$weldenia$faraqkitir2017$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$weldenia$faraqkitir2017$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$weldenia$faraqkitir2017$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$weldenia$faraqkitir2017$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$weldenia$faraqkitir2017$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$weldenia$faraqkitir2017$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$weldenia$faraqkitir2017$RepeatMode = new int[RepeatMode.values().length];
        try {
            // The case numbers 1 to 3 must stay in step with the switch statements that read these
            // arrays. Renumbering one side alone sends a constant to the wrong case.
            $SwitchMap$com$weldenia$faraqkitir2017$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$weldenia$faraqkitir2017$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$weldenia$faraqkitir2017$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
