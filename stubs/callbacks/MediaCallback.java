// Stand-in for ExoPlayer's com.google.android.exoplayer2.drm.DrmInitData (ExoPlayer 2.8), under the name
// DtsHeaders uses: the type of the DRM data DtsHeaders.createFormat passes on into the format. Its
// callers hand it null, so it carries nothing.
package callbacks;

public final class MediaCallback {
}
