/*
 * Holds lookup tables that map the ordinals of PlayOrder, PlaylistStatus, PlayerState and
 * RepeatMode constants to small case numbers used by switch statements. The static initializer
 * fills them once, when the class is first used. Each table has one slot per enum constant; the
 * listed constants get numbers from 1 upward in the order shown, and any other slot keeps 0. For
 * example, the slot at PlayerState.Paused.ordinal() holds 4, and RepeatMode.ALL_TRACKS maps to 3.
 */
package com.weldenia.faraqkitir2017;

final class EnumSwitchMaps2
{
    /**
     * Only this table is sized where it is declared; the other three are created inside the static
     * block before their entries are written.
     */
    static final int[] $SwitchMap$com$weldenia$faraqkitir2017$PlayOrder =
            new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$weldenia$faraqkitir2017$PlaylistStatus;
    static final int[] $SwitchMap$com$weldenia$faraqkitir2017$PlayerState;
    static final int[] $SwitchMap$com$weldenia$faraqkitir2017$RepeatMode;

    static
    {
        // Each entry has its own try. A NoSuchFieldError for one constant leaves that slot at 0
        // and does not stop the remaining entries.
        try
        {
            $SwitchMap$com$weldenia$faraqkitir2017$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            $SwitchMap$com$weldenia$faraqkitir2017$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }

        // Where each number goes comes from the ordinal. The stored values 1 to 3 come from the
        // order of the assignments below, not from the enum's declaration order.
        $SwitchMap$com$weldenia$faraqkitir2017$PlaylistStatus =
                new int[PlaylistStatus.values().length];

        try
        {
            $SwitchMap$com$weldenia$faraqkitir2017$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            $SwitchMap$com$weldenia$faraqkitir2017$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            $SwitchMap$com$weldenia$faraqkitir2017$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }

        // One slot per PlayerState constant: Preparing gets 1, Stopped 2, Playing 3 and Paused 4.
        $SwitchMap$com$weldenia$faraqkitir2017$PlayerState =
                new int[PlayerState.values().length];

        try
        {
            $SwitchMap$com$weldenia$faraqkitir2017$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            $SwitchMap$com$weldenia$faraqkitir2017$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            $SwitchMap$com$weldenia$faraqkitir2017$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            $SwitchMap$com$weldenia$faraqkitir2017$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e)
        {
        }

        $SwitchMap$com$weldenia$faraqkitir2017$RepeatMode =
                new int[RepeatMode.values().length];

        try
        {
            $SwitchMap$com$weldenia$faraqkitir2017$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            $SwitchMap$com$weldenia$faraqkitir2017$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            $SwitchMap$com$weldenia$faraqkitir2017$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
    }
}
