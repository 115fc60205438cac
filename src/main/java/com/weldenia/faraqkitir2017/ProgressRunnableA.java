/*
 * Updates Audio101008's seek bar and time label from the player service's position. While playing,
 * it posts player.progressUpdater again after 1000 ms, so the loop ends on its own once playback
 * stops.
 */
package com.weldenia.faraqkitir2017;

final class ProgressRunnableA implements Runnable
{
    final Audio101008 player;

    ProgressRunnableA(Audio101008 player)
    {
        this.player = player;
    }

    @Override
    public final void run()
    {
        if (player.audioService != null)
        {
            if (player.seekBar != null)
            {
                int position = player.audioService.getPosition();
                
                // A position of -1 shows "0:00" instead of a formatted time.
                if (position != -1)
                {
                    player.seekBar.setProgress(position);
                    player.setCurrentTime(TimeFormatter.format(position));
                }
                else
                {
                    player.seekBar.setProgress(position);
                    player.setCurrentTime("0:00");
                }
                // The reschedule uses player.progressUpdater, not this instance, so it only loops
                // if that field refers to this runnable.
                if (player.audioService.isPlaying())
                {
                    player.seekBar.postDelayed(player.progressUpdater, 1000);
                }
            }
            else
            {
            }
        }
    }
}
