/*
 * Handles track loading results for one item. A loaded result is passed to postTrackInfo together
 * with the item. On errors, only codes -3 and -1 record the URI in lastTrackInfoHtml, and every
 * other code is ignored.
 */
package com.weldenia.faraqkitir2017;

final class PlayerTrackCallback implements TrackLoadListener
{
    final Audio101008 player;
    final AudioItem item;

    PlayerTrackCallback(Audio101008 player, AudioItem item)
    {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(AudioResult result)
    {
        player.postTrackInfo(item, result);
    }

    @Override
    public final void onError(String uri, int errorCode)
    {
        
        switch (errorCode)
        {
            case -3:
            case -1:
            {
                player.lastTrackInfoHtml = uri;
                break;
            }
            default:
            {
                break;
            }
        }
    }
}
