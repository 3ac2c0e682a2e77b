// Stand-in for ExoPlayer's com.google.android.exoplayer2.drm.DrmInitData (ExoPlayer 2.8), under the name
// DtsHeaders uses: the DRM initialisation data a format carries (scheme type and per-scheme data).
package callbacks;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class MediaCallback {
    public final String schemeType;
    public final List<byte[]> schemeDatas;

    public MediaCallback(String schemeType, byte[]... schemeDatas) {
        this.schemeType = schemeType;
        this.schemeDatas = Collections.unmodifiableList(Arrays.asList(schemeDatas));
    }
}
