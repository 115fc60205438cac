/*
 * Blinks the current-time label by toggling it between visible and invisible on each run, with the
 * activity's blinkVisible flag carrying the state between runs; it does nothing while that label
 * is null.
 */
package com.weldenia.faraqkitir2017;

import android.view.View;

final class Audio101012BlinkRunnable
    implements Runnable
{
    final Audio101012 audio;

    Audio101012BlinkRunnable(Audio101012 audio)
    {
        this.audio = audio;
    }

    public final void run()
    {
        if(audio.currentTimeView != null)
        {
            // INVISIBLE keeps the label's space. Each run flips the state once.
            if(audio.blinkVisible)
                audio.currentTimeView.setVisibility(View.VISIBLE);
            else
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
