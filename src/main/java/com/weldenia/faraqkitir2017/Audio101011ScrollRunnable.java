/*
 * Restores the track-info scroll view to the saved vertical offset trackInfoScrollY, always at
 * horizontal offset 0.
 */
package com.weldenia.faraqkitir2017;

import android.widget.ScrollView;

final class Audio101011ScrollRunnable
    implements Runnable
{
    final Audio101011 audio;
    final ScrollView view;

                                       Audio101011ScrollRunnable(Audio101011 audio, ScrollView scrollView)
        {
            this.audio = audio;
            view = scrollView;
        }

    public final void run()
    {
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
