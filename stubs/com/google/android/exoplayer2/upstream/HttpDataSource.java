// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.upstream.HttpDataSource (library not
// served).
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface HttpDataSource extends DataSource {

    interface Factory extends DataSource.Factory {

        @Override
        HttpDataSource createDataSource();
    }

    /**
     * Thrown when the server answers with a status outside 2xx.
     */
    final class InvalidResponseCodeException extends IOException {

        public final int responseCode;

        /**
         * ExoPlayer's takes header fields and a DataSpec, not a url.
         */
        public InvalidResponseCodeException(int responseCode, String url) {
            super("Response code: " + responseCode + " for " + url);
            this.responseCode = responseCode;
        }
    }
}
