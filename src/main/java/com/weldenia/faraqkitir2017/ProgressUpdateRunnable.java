/*
 * Refreshes the progress bar and time text from the service position. While the service reports
 * that it is playing, it posts audio.progressUpdater again after 1000 ms, so the refresh loop ends
 * once playback stops.
 */
package com.weldenia.faraqkitir2017;

final class ProgressUpdateRunnable implements Runnable {

    final Audio101002 audio;

    ProgressUpdateRunnable(final Audio101002 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.progressBar != null) {
                final int newPos = audio.audioService.getPosition();
                // A position of -1 is shown as 0:00, while the bar itself still receives -1.
                if (newPos != -1) {
                    audio.progressBar.setProgress(newPos);
                    audio.setTimeText(Audio101002.formatTime(newPos));
                } else {
                    audio.progressBar.setProgress(newPos);
                    audio.setTimeText("0:00");
                }
                if (audio.audioService.isPlaying()) {
                    audio.progressBar.postDelayed(audio.progressUpdater, 1000);
                }
            } else {
                Audio101002.getTag();
            }
        }
    }
}
