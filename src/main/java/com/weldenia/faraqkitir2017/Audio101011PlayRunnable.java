/*
 * Replaces loading dialog 3 with the track-info dialog for a loaded item and result. It resets the
 * scroll to the top and sets showingTrackInfo before showDialog(2), then calls isNewTrackInfo with
 * the item's uri.
 */
package com.weldenia.faraqkitir2017;

final class Audio101011PlayRunnable
    implements Runnable
{
    final Audio101011 audio;

                                        final AudioItem item;
                                        final AudioResult result;

    Audio101011PlayRunnable(Audio101011 audio,
                          AudioItem audioItem,
                          AudioResult audioResult)
    {
        this.audio = audio;
        item = audioItem;
        result = audioResult;
    }

    public final void run()
    {
        audio.removeDialog(3);
        audio.setTrackInfo(item, result);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        audio.isNewTrackInfo(item.getUri());
    }
}
