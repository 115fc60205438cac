/*
 * Checks Playlist navigation on a four-track list built through PlaylistExpander: sequential order
 * with wrap-around, shuffle that covers each track once starting from the current one, and how
 * repeat modes treat the end of the list. Each test builds its own playlist, so play order, repeat
 * mode and current index start fresh.
 */
package com.weldenia.faraqkitir2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    private Playlist playlist() {
        // Tracks a to d with titles A to D, four null descriptions and the types asset, stream,
        // live and asset, so index 2 is the live stream.
        return new PlaylistExpander(RuntimeEnvironment.getApplication())
                .setId("Audio101003/playlist_545465_499528_101003")
                .addTracks(new String[]{"a", "b", "c", "d"}, new String[]{"A", "B", "C", "D"},
                        new String[4], new String[]{"asset", "stream", "live", "asset"})
                .build();
    }

    @Test
    public void nextAndPreviousFollowTheListInSequentialOrder() {
        Playlist p = playlist();
        assertEquals(0, p.getCurrentIndex());
        p.skip(SkipReason.MANUAL);
        assertEquals(1, p.getCurrentIndex());
        // From index 1, two steps back reach 0 and then wrap to 3.
        p.previous();
        p.previous();
        assertEquals(3, p.getCurrentIndex());
        assertTrue(p.getItem(2).getType().isLiveStream());
    }

    @Test
    public void shuffleVisitsEveryTrackOnceStartingFromTheCurrentOne() {
        Playlist p = playlist();
        p.setCurrentIndex(2);
        p.setPlayOrder(PlayOrder.SHUFFLE);
        // Shuffling after setting index 2 keeps 2 as the start: three manual skips reach the other
        // three tracks, a fourth returns to 2, and sequential order then resumes at 3.
        p.shuffle();
        Set<Integer> seen = new HashSet<Integer>();
        seen.add(p.getCurrentIndex());
        for (int i = 0; i < 3; i++) {
            p.skip(SkipReason.MANUAL);
            seen.add(p.getCurrentIndex());
        }
        assertEquals(4, seen.size());
        p.skip(SkipReason.MANUAL);
        assertEquals(2, p.getCurrentIndex());
        p.setPlayOrder(PlayOrder.SEQUENTIAL);
        p.skip(SkipReason.MANUAL);
        assertEquals(3, p.getCurrentIndex());
    }

    @Test
    public void repeatModeDecidesWhatFollowsTheLastTrack() {
        Playlist p = playlist();
        p.setCurrentIndex(3);
        // On the last track a completed skip returns false in the starting repeat mode; ONE_TRACK
        // stays on 3 and ALL_TRACKS wraps to 0, both returning true.
        assertFalse(p.skip(SkipReason.COMPLETED));
        p.setRepeatMode(RepeatMode.ONE_TRACK);
        assertTrue(p.skip(SkipReason.COMPLETED));
        assertEquals(3, p.getCurrentIndex());
        p.setRepeatMode(RepeatMode.ALL_TRACKS);
        assertTrue(p.skip(SkipReason.COMPLETED));
        assertEquals(0, p.getCurrentIndex());
    }
}
