/*
 * Updates the seek bar and the time label from the player position, then schedules itself to run
 * again after 1000 ms while audio plays. A pause, a stop, a missing service or a missing seek bar
 * ends the loop until something posts it again.
 */
package com.weldenia.faraqkitir2017;

final class Audio101011ProgressRunnable
    implements Runnable
{
    final Audio101011 audio;

    Audio101011ProgressRunnable(Audio101011 audio)
    {
        this.audio = audio;
    }

    public final void run()
    {
        if(audio.audioService != null)
        {
            if(audio.seekBar != null)
            {
                int position = audio.audioService.getPosition();
                
                // A position of -1 shows the label as 0:00 instead of passing -1 to the formatter.
                if (position != -1)
                {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime("0:00");
                }
                
                
                if(audio.audioService.isPlaying())
                {
                    // Posts the progressRunnable field, so the loop continues with whatever
                    // runnable that field holds.
                    audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
                }
            }
        }
    }
}
