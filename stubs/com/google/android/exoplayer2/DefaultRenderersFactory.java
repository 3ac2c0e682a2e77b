// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.DefaultRenderersFactory (library not
// served). The stand-in player renders no sound; this only keeps the context.
package com.google.android.exoplayer2;

import android.content.Context;

/**
 * Builds no renderers, unlike the library's factory, which creates the audio and video renderers.
 */
public class DefaultRenderersFactory implements RenderersFactory {

    private final Context context;

    public DefaultRenderersFactory(Context context) {
        this.context = context;
    }
}
