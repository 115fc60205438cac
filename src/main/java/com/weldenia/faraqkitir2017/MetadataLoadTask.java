package com.weldenia.faraqkitir2017;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import lombok.SneakyThrows;

/**
 * Retrieve metadata from a music track in background.
 */
public final class MetadataLoadTask extends AsyncTask<AssetFileDescriptor, Void, TrackInfo2> implements LoadTask {

    /** Callback object to provide on each action of this task. */
    private TrackInfoListener callback;

    /**
     * Constructs an object with a callback.
     *
     * @param _callback Callback object that receives notifications of this task.
     */
    public MetadataLoadTask(final TrackInfoListener callback) {
        this.callback = callback;
    }

    /**
     * Parses metadata from an Asset.
     *
     * @param afdArray Array of files to parse; only the first one is used.
     *
     * @return Object with parsed tag data, or an empty object if nothing could be read.
     */
    @SneakyThrows
    private static TrackInfo2 extractMetadata(final AssetFileDescriptor... afdArray) {
        // Only the first descriptor is read. An empty array throws, and a null first element
        // yields the empty result.
        if (afdArray[0] != null) {
            final MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                // The offset and length limit reading to this asset's bytes within its file.
                mmr.setDataSource(afdArray[0].getFileDescriptor(), afdArray[0].getStartOffset(), afdArray[0].getLength());

                // The artist falls back to the album-artist tag when the artist tag is absent.
                // Other fields get whatever the retriever returns, which is null for a missing
                // tag.
                return new TrackInfo2Builder().title(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .artist( ((mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null)
                                ? (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST))
                                : mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST)) )
                        .album(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                        .year(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                        .duration(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .genre(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                        .build();
            } catch (final IllegalArgumentException iaex) {
                // Unreadable data ends in the empty result below instead of an exception.
                iaex.printStackTrace();
            } catch (final RuntimeException rex) {
                rex.printStackTrace();
            } finally {
                // release runs after the return value is built as well as after a failure.
                mmr.release();
            }
        }
        return TrackInfo2.empty();
    }

    @Override
    protected final TrackInfo2 doInBackground(final AssetFileDescriptor[] afda) {
        // Runs off the UI thread; the result reaches onPostExecute on the UI thread.
        return MetadataLoadTask.extractMetadata(afda);
    }

    @Override
    protected final void onCancelled() {
        // Dropping the callback means a cancelled task never notifies its listener.
        this.callback = null;
    }

    @Override
    protected final void onPostExecute(final TrackInfo2 ti2) {
        // Either cancellation or a cleared callback stops delivery.
        if (!this.isCancelled()) {
            if (this.callback != null) {
                this.callback.onTrackInfo(ti2);
            }
        }
    }
}
