/*
 * Moves the ScrollView to Audio101008's saved trackInfoScrollY and always sets x to 0, so a reset
 * to 0 elsewhere shows the top.
 */
package com.weldenia.faraqkitir2017;

import android.widget.ScrollView;

final class PlayerScrollRunnableB implements Runnable
{
    final Audio101008 player;
    final ScrollView scrollView;

    PlayerScrollRunnableB(Audio101008 player, ScrollView scrollView)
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
