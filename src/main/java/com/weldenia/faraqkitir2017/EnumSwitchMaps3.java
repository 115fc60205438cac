/*
 * Holds lookup tables that turn enum constants into small fixed case numbers and are filled once
 * when the class initialises. Each table is sized to its enum's number of constants and indexed by
 * ordinal. A listed constant gets a number from 1 upward in the order written here, and every
 * other slot stays 0. The numbers do not depend on declaration order: PlayerState.Paused maps to 4
 * whatever its ordinal is.
 */
package com.weldenia.faraqkitir2017;

final class EnumSwitchMaps3
{

        static final int playOrder[];
        static final int playlistError[];
        /**
         * A switch on a value read here sees 0 for any PlayerState constant not listed, which
         * matches none of the cases 1 to 4.
         */
        static final int playerState[];
        static final int repeatMode[];
       
        static 
        {
            playOrder = new int[PlayOrder.values().length];
            // Each assignment has its own catch, so a constant absent from the enum at run time
            // leaves only its own slot at 0 instead of failing the whole class initialisation.
            try
            {
                playOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
            }
            catch(NoSuchFieldError er)
            {
            }
            try
            {
                playOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
            }
            catch(NoSuchFieldError er)
            {
            }
            playlistError = new int[PlaylistStatus.values().length];
            try
            {
                playlistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
            }
            catch(NoSuchFieldError er)
            {
            }
            try
            {
                playlistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
            }
            catch(NoSuchFieldError er)
            {
            }
            try
            {
                playlistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
            }
            catch(NoSuchFieldError er)
            {
            }
            playerState = new int[PlayerState.values().length];
            try
            {
                playerState[PlayerState.Preparing.ordinal()] = 1;
                
            }
            catch(NoSuchFieldError er)
            {
            }
            try
            {
                playerState[PlayerState.Stopped.ordinal()] = 2;
            }
            catch(NoSuchFieldError er)
            {
            }
            try
            {
                playerState[PlayerState.Playing.ordinal()] = 3;
            }
            catch(NoSuchFieldError er)
            {
            }
            try
            {
                playerState[PlayerState.Paused.ordinal()] = 4;
            }
            catch(NoSuchFieldError er)
            {
            }
            repeatMode = new int[RepeatMode.values().length];
            try
            {
                repeatMode[RepeatMode.OFF.ordinal()] = 1;
            }
            catch(NoSuchFieldError er)
            {
            }
            try
            {
                repeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
            }
            catch(NoSuchFieldError er)
            {
            }
            try
            {
                repeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
            }
            catch(NoSuchFieldError er)
            {
            }
        }
}
