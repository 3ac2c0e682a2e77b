// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.RenderersFactory (library not
// served). The stand-in player renders nothing, so the factory only carries its context.
package com.google.android.exoplayer2;

/**
 * Declares no createRenderers method, unlike the library's interface.
 */
public interface RenderersFactory {
}
