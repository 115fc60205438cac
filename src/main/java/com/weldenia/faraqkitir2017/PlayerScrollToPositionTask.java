/*
 * Runnable that scrolls the given view to the player screen's trackInfoScrollY at horizontal
 * offset 0. The offset is read when it runs, not when it is built.
 */
package com.weldenia.faraqkitir2017;

import android.widget.ScrollView;

final class PlayerScrollToPositionTask implements Runnable
{
    final Audio101003 audio;
    final ScrollView scrollView;
    
    PlayerScrollToPositionTask(final Audio101003 audio, final ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }
    
    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
