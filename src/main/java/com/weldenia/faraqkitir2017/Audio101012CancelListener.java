/*
 * Clears the activity's dialogShown flag when the dialog using this listener is cancelled, for
 * example with the back button, so the activity no longer counts that dialog as showing.
 */
package com.weldenia.faraqkitir2017;

import android.content.DialogInterface;

final class Audio101012CancelListener
    implements android.content.DialogInterface.OnCancelListener
{
    final Audio101012 audio;

    Audio101012CancelListener(Audio101012 audio)
    {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog)
    {
        // Cancel and OK both clear showingTrackInfo, so either way of closing the dialog resets the
        // flag.
        audio.dialogShown = false;
    }
}
