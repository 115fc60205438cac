package com.weldenia.faraqkitir2017;

final class Audio101012BlinkRunnable
    implements Runnable
{
    final Audio101012 audio;

    Audio101012BlinkRunnable(Audio101012 audio101012)
    {
        super();
        audio = audio101012;
    }

    public final void run()
    {
        if(audio.currentTimeView != null)
        {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE, which keeps the label's space. Each run
            // flips the state once.
            if(audio.blinkVisible)
                audio.currentTimeView.setVisibility(0);
            else
                audio.currentTimeView.setVisibility(4);
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
