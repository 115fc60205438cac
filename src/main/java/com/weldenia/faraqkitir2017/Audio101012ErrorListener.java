/*
 * Receives the outcome of loading a track for one AudioItem. A loaded result is passed to the
 * activity together with that item, while error codes -1 and -3 leave the failing url in the
 * activity's lastBadHtml.
 */
package com.weldenia.faraqkitir2017;

final class Audio101012ErrorListener
    implements TrackLoadListener
{
    final Audio101012 audio;
    final AudioItem item;
    
                           Audio101012ErrorListener(Audio101012 audio,
                                                  AudioItem audioItem)

    {
        this.audio = audio;
        item = audioItem;
    }

    public final void onTrackLoaded(AudioResult audioresult)
    {
        // A successful load goes straight to the track info dialog with the result.
        audio.postTrackInfoResult(item, audioresult);
    }

    public final void onError(String url, int code)
    {
        switch(code)
        {
        default:
            break;

        // Only codes -1 and -3 record url in lastBadHtml; every other code is ignored.
        case -1: 
        case -3: 
            
            // A later error with either code overwrites the earlier url, so only the most recent
            // one is kept.
            audio.lastBadHtml = url;
            break;
        }
    }
}
