// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.upstream.DataSource (library not
// served): open, read and close a stream of media bytes.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {

    interface Factory {

        DataSource createDataSource();
    }

    /**
     * Returns the number of bytes that can be read, or C.LENGTH_UNSET when unknown.
     */
    long open(DataSpec dataSpec) throws IOException;

    /**
     * Returns the number of bytes read, or C.RESULT_END_OF_INPUT at the end of the data.
     */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    Uri getUri();

    void close() throws IOException;
}
