/*
 * Handles cancelling the loading dialog while a metadata task runs. It stops the task, allowing
 * its thread to be interrupted, then clears the progress dialog, the task reference and dialog 3.
 * With no task it does nothing.
 */
package com.weldenia.faraqkitir2017;

import android.content.DialogInterface;

final class Audio101010TaskCancelListener
    implements android.content.DialogInterface.OnCancelListener
{
    final Audio101010 audio;

    Audio101010TaskCancelListener(Audio101010 audio)
    {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog)
    {
        if(audio.metadataTask != null)
        {
            audio.metadataTask.cancel(true);
            audio.removeProgressDialog();
            audio.removeMetadataTask();
            audio.removeDialog(3);
        }
    }
}
