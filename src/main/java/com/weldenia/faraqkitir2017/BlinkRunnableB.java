package com.weldenia.faraqkitir2017;

import android.view.View;

/**
 * Toggles the time label on each run so it blinks. While blinkVisible is true the label is hidden,
 * and the next run shows it.
 */
final class BlinkRunnableB implements Runnable
{
    final Audio101009 player;

    BlinkRunnableB(Audio101009 player)
    {
        this.player = player;
    }

    @Override
    public final void run()
    {
        // Without a view, the flag is not toggled either.
        if (player.currentTimeView != null)
        {
            if (player.blinkVisible)
            {
                player.currentTimeView.setVisibility(View.VISIBLE);
            }
            else
            {
                player.currentTimeView.setVisibility(View.INVISIBLE);
            }
            player.blinkVisible = !player.blinkVisible;
        }
    }
}
