// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
// (library not served): the app plays only http(s) URLs, so its data sources are the base
// factory's.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final DataSource.Factory baseDataSourceFactory;

    /**
     * The context and listener are dropped, and file, asset and content URIs are not served as the
     * library's factory serves them.
     */
    public DefaultDataSourceFactory(Context context, TransferListener<? super DataSource> listener,
                                    DataSource.Factory baseDataSourceFactory) {
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        return baseDataSourceFactory.createDataSource();
    }
}
