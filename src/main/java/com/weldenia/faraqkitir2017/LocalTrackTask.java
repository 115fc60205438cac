/*
 * Reads the title, artist, album, year, duration and genre tags of a track on AsyncTask's worker
 * thread. It hands the result to TrackInfoListener on the main thread. A track that cannot be read
 * yields TrackInfo2.empty() rather than an error.
 */
package com.weldenia.faraqkitir2017;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Reads the tags of a track that is not an asset, by its path or URL.
 */
final class LocalTrackTask extends AsyncTask<String, Void, TrackInfo2> implements LoadTask {
    private final TrackInfoListener listener;

    LocalTrackTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo2 doInBackground(String... paths) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Web URLs take the overload with a request-header map, here an empty one. Other paths
            // go in as plain file paths.
            if (paths[0].startsWith("http://") || paths[0].startsWith("https://")) {
                retriever.setDataSource(paths[0], new HashMap<String, String>());
            } else {
                retriever.setDataSource(paths[0].startsWith("file:") ? Uri.parse(paths[0]).getPath() : paths[0]);
            }
            // When the artist tag is missing, the album-artist tag is used in its place.
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            return new TrackInfo2Builder().title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .artist(artist != null ? artist : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                    .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                    .build();
        } catch (RuntimeException e) {
            // An unreadable source or a failing setDataSource ends here, so the listener always
            // gets a result.
            return TrackInfo2.empty();
        } finally {
            try {
                // The retriever is released on every path, and a failing release cannot replace
                // the result already chosen.
                retriever.release();
            } catch (Exception ignored) {
                // Nothing is left to free.
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo2 trackInfo) {
        listener.onTrackInfo(trackInfo);
    }
}
