// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.source.MediaSource (library not
// served). Where the library's sources load through periods and extractors, the stand-in player
// asks a source only for its URI and a data source to read it with.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public interface MediaSource {

    Uri getUri();

    DataSource createDataSource();
}
