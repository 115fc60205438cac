/*
 * Swaps loading dialog 3 for the track-info dialog built from an item and its load result.
 * dialogShown is set before showDialog(2), and startMetadataTaskIfNeeded then gets the item's uri.
 */
package com.weldenia.faraqkitir2017;

final class Audio101012PlayRunnable
    implements Runnable
{
    final Audio101012 audio;
    
    final AudioItem item;
    final AudioResult result;

    Audio101012PlayRunnable(Audio101012 audio, AudioItem audioItem, AudioResult audioResult)
    {
        this.audio = audio;
        item = audioItem;
        result = audioResult;
    }

    public final void run()
    {
        audio.removeDialog(3);
        audio.createPlayItemDialog(item, result);
        audio.createTrackInfoDialog();
        audio.dialogShown = true;
        audio.showDialog(2);
        audio.startMetadataTaskIfNeeded(item.getUri());
    }
}
