// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.upstream.DefaultHttpDataSource
// (library not served): reads the media over java.net.HttpURLConnection, which follows the JVM's
// proxy settings (http.proxyHost / http.proxyPort).
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DefaultHttpDataSource implements HttpDataSource {

    /** A server that neither connects nor sends for this long fails the load. */
    private static final int TIMEOUT_MILLIS = 10 * 1000;

    private final String userAgent;

    private volatile HttpURLConnection connection;
    private InputStream inputStream;
    private Uri uri;

    public DefaultHttpDataSource(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        // No Range header is sent, so every open starts at the first byte, unlike the library,
        // which requests the spec's position and length.
        HttpURLConnection connection = (HttpURLConnection) new URL(dataSpec.uri.toString()).openConnection();
        this.connection = connection;
        // Both timeouts are ten seconds here, where the library's defaults are eight.
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        connection.setInstanceFollowRedirects(true);
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        connection.setRequestProperty("Accept-Encoding", "identity");
        int responseCode = connection.getResponseCode();
        if (responseCode < 200 || responseCode > 299) {
            connection.disconnect();
            this.connection = null;
            throw new InvalidResponseCodeException(responseCode, dataSpec.uri.toString());
        }
        inputStream = connection.getInputStream();
        long length = connection.getContentLengthLong();
        return length >= 0 ? length : C.LENGTH_UNSET;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (readLength == 0) {
            return 0;
        }
        // Read failures surface as plain IOExceptions, unlike the library, which wraps them in
        // HttpDataSourceException.
        int read = inputStream.read(buffer, offset, readLength);
        return read == -1 ? C.RESULT_END_OF_INPUT : read;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    /**
     * May be called from another thread to cut a blocked read short.
     */
    @Override
    public void close() throws IOException {
        HttpURLConnection connection = this.connection;
        this.connection = null;
        inputStream = null;
        if (connection != null) {
            connection.disconnect();
        }
    }
}
