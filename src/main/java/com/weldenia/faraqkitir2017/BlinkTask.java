package com.weldenia.faraqkitir2017;

final class BlinkTask implements Runnable
{
    final Audio101003 audio;
    
    BlinkTask(final Audio101003 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void run() {
        if (this.audio.currentTimeView != null) {
            // Each run flips visibility between 0 (visible) and 4 (invisible) and toggles
            // blinkVisible. Nothing happens while the view is null.
            if (this.audio.blinkVisible) {
                this.audio.currentTimeView.setVisibility(0);
            }
            else {
                this.audio.currentTimeView.setVisibility(4);
            }
            final Audio101003 audio = this.audio;
            final boolean blinkVisible = !this.audio.blinkVisible;
            audio.blinkVisible = blinkVisible;
        }
    }
}
