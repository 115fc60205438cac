/*
 * Cancels the running metadata task when its dialog is cancelled. It then clears the task and the
 * current item and removes dialog 3, so that dialog is built again the next time it is shown.
 */
package com.weldenia.faraqkitir2017;

import android.content.DialogInterface;

final class Audio101012TaskCancelListener
    implements android.content.DialogInterface.OnCancelListener
{
    final Audio101012 audio;

    Audio101012TaskCancelListener(Audio101012 audio)
    {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog)
    {
        // Nothing happens when no metadata task exists, so a repeated cancel does nothing.
        if(audio.metadataTask != null)
        {
            // true also allows the task's worker thread to be interrupted.
            audio.metadataTask.cancel(true);
            audio.metadataTask = null;
            audio.currentItem = null;
            audio.removeDialog(3);
        }
    }
}
