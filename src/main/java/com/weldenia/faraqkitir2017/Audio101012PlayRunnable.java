package com.weldenia.faraqkitir2017;

final class Audio101012PlayRunnable
    implements Runnable
{
    final Audio101012 audio;
    
    final AudioItem item;
    final AudioResult resultHandler;

    Audio101012PlayRunnable(Audio101012 audio101012, AudioItem audioItem, AudioResult resulthandler)
    {
        super();
        audio = audio101012;
        item = audioItem;
        resultHandler = resulthandler;
    }

    public final void run()
    {
        // Dialog 3 is removed before dialog 2 is built and shown.
        audio.removeDialog(3);
        audio.createPlayItemDialog(item, resultHandler);
        audio.createTrackInfoDialog();
        audio.dialogShown = true;
        audio.showDialog(2);
        // The metadata lookup starts only after the dialog is up, keyed by URL.
        audio.startMetadataTaskIfNeeded(item.getUri());
    }
}
