package com.weldenia.faraqkitir2017;

import android.view.View;

final class BlinkTask implements Runnable
{
    final Audio101003 audio;
    
    BlinkTask(final Audio101003 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void run() {
        if (this.audio.currentTimeView != null) {
            // Each run flips visibility between VISIBLE and INVISIBLE and toggles
            // blinkVisible. Nothing happens while the view is null.
            if (this.audio.blinkVisible) {
                this.audio.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                this.audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.audio.blinkVisible = !this.audio.blinkVisible;
        }
    }
}
