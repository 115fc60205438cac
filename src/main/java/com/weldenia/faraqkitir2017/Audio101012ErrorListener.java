package com.weldenia.faraqkitir2017;

final class Audio101012ErrorListener
    implements TrackLoadListener
{
    final Audio101012 audio;
    final AudioItem item;
    
                           Audio101012ErrorListener(Audio101012 audio101012,
                                                  AudioItem audioItem)

    {
        super();
        audio = audio101012;
        item = audioItem;
    }

    public final void onTrackLoaded(AudioResult audioresult)
    {
        // A successful load goes straight to the track info dialog with the result.
        audio.postTrackInfoResult(item, audioresult);
    }

    public final void onError(String s1, int i)
    {
        String message = "onError: " + i + " for: " + s1;
        
        switch(i)
        {
        default:
            break;

        // Only codes -1 and -3 record s1 in lastBadHtml; every other code is ignored.
        case -1: 
        case -3: 
            
            audio.lastBadHtml = s1;
            break;
        }
    }
}
