/*
 * When run, scrolls the given ScrollView to Audio101007's saved trackInfoScrollY. The horizontal
 * position is always 0.
 */
package com.weldenia.faraqkitir2017;

import android.widget.ScrollView;

final class PlayerScrollRunnableA implements Runnable
{
    final Audio101007 player;
    final ScrollView scrollView;

    PlayerScrollRunnableA(Audio101007 player, ScrollView scrollView)
    {
        this.player = player;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, player.trackInfoScrollY);
    }
}
