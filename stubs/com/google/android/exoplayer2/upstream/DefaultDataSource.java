// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.upstream.DefaultDataSource (library
// not served): reads local files itself and hands every other URI (http, https) to the base data
// source.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DefaultDataSource implements DataSource {

    private final Context context;
    private final TransferListener<? super DataSource> listener;
    private final DataSource baseDataSource;

    private DataSource openedBase;
    private InputStream fileStream;
    private Uri uri;

    public DefaultDataSource(Context context, TransferListener<? super DataSource> listener,
                             DataSource baseDataSource) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.baseDataSource = baseDataSource;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        String scheme = dataSpec.uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            File file = new File(dataSpec.uri.getPath());
            fileStream = new FileInputStream(file);
            if (listener != null) {
                listener.onTransferStart(this, dataSpec);
            }
            return file.length();
        }
        openedBase = baseDataSource;
        return baseDataSource.open(dataSpec);
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (openedBase != null) {
            return openedBase.read(buffer, offset, readLength);
        }
        int read = fileStream.read(buffer, offset, readLength);
        if (read == -1) {
            return C.RESULT_END_OF_INPUT;
        }
        if (listener != null) {
            listener.onBytesTransferred(this, read);
        }
        return read;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        if (openedBase != null) {
            DataSource base = openedBase;
            openedBase = null;
            base.close();
        }
        if (fileStream != null) {
            InputStream stream = fileStream;
            fileStream = null;
            stream.close();
            if (listener != null) {
                listener.onTransferEnd(this);
            }
        }
    }
}
