/*
 * Handles cancelling the loading dialog while a metadata task runs. It stops the task, allowing
 * interrupt, then drops the task and currentItem references and removes dialog 3. With no task it
 * does nothing.
 */
package com.weldenia.faraqkitir2017;

import android.content.DialogInterface;

final class Audio101011TaskCancelListener
    implements android.content.DialogInterface.OnCancelListener
{
    final Audio101011 audio;

    Audio101011TaskCancelListener(Audio101011 audio)
    {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog)
    {
        if(audio.metadataTask != null)
        {
            audio.metadataTask.cancel(true);
            audio.metadataTask = null;
            audio.currentItem = null;
            audio.removeDialog(3);
        }
    }
}
