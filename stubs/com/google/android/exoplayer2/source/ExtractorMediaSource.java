// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.source.ExtractorMediaSource (library
// not served): a progressive media file or stream at a URI, read through the factory's data
// sources.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource implements MediaSource {

    public static final class Factory {

        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /**
         * The event handler and listener may be null; the stand-in raises no source events.
         */
        public ExtractorMediaSource createMediaSource(Uri uri, Handler eventHandler,
                                                      MediaSourceEventListener eventListener) {
            // No extractors factory is used, unlike the library's source, which sniffs the data
            // with its default extractors.
            return new ExtractorMediaSource(uri, dataSourceFactory);
        }
    }

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    private ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public DataSource createDataSource() {
        return dataSourceFactory.createDataSource();
    }
}
