/*
 * Scrolls the given ScrollView to the vertical offset in the activity's trackInfoScrollY. The
 * field is read when the task runs, not when it is built, so later changes to it are picked up.
 */
package com.weldenia.faraqkitir2017;

import android.widget.ScrollView;

final class Audio101012ScrollRunnable
    implements Runnable
{
    final Audio101012 audio;
    final ScrollView view;

                                       Audio101012ScrollRunnable(Audio101012 audio, ScrollView scrollView)
        {
            this.audio = audio;
            view = scrollView;
        }

    public final void run()
    {
        // Only the vertical offset is restored; x is always reset to 0, whatever the view's
        // current horizontal offset.
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
