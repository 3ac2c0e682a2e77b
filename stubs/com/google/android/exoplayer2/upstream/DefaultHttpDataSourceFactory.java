// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
// (library not served): makes DefaultHttpDataSources with the given user agent.
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    private final String userAgent;

    /**
     * Ignores the listener, which ExoPlayer hands each data source.
     */
    public DefaultHttpDataSourceFactory(String userAgent, TransferListener<? super DataSource> listener) {
        this.userAgent = userAgent;
    }

    @Override
    public HttpDataSource createDataSource() {
        return new DefaultHttpDataSource(userAgent);
    }
}
