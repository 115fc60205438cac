/*
 * Scrolls the track-info view back to the saved vertical offset trackInfoScrollY; the horizontal
 * offset is always 0.
 */
package com.weldenia.faraqkitir2017;

import android.widget.ScrollView;

final class Audio101010ScrollRunnable
    implements Runnable
{
    final Audio101010 audio;
    final ScrollView view;

    Audio101010ScrollRunnable(Audio101010 audio,
                            ScrollView scrollView)
    {
        this.audio = audio;
        view = scrollView;
    }

    public final void run()
    {
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
