// Stand-in for ExoPlayer's com.google.android.exoplayer2.Format (ExoPlayer 2.8), under the name DtsHeaders uses:
// an immutable description of an audio track, built by createAudioFormat (Format.createAudioSampleFormat).
package media;

import callbacks.MediaCallback;

import java.util.Collections;
import java.util.List;

/**
 * This stub keeps only the fields createAudioFormat sets. ExoPlayer's Format also carries PCM
 * encoding, encoder delay, video fields, equals and parcelling, and it takes a DrmInitData where
 * this stub takes a MediaCallback.
 */
public final class MediaFormatBuilder {
    public static final int NO_VALUE = -1;

    public final String id;
    public final String sampleMimeType;
    public final String codecs;
    public final int bitrate;
    public final int maxInputSize;
    public final int channelCount;
    public final int sampleRate;
    public final List<byte[]> initializationData;
    public final MediaCallback drmInitData;
    public final int selectionFlags;
    public final String language;

    private MediaFormatBuilder(String id, String sampleMimeType, String codecs, int bitrate, int maxInputSize,
            int channelCount, int sampleRate, List<byte[]> initializationData, MediaCallback drmInitData,
            int selectionFlags, String language) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.codecs = codecs;
        this.bitrate = bitrate;
        this.maxInputSize = maxInputSize;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.initializationData = initializationData == null
                ? Collections.<byte[]>emptyList() : initializationData;
        this.drmInitData = drmInitData;
        this.selectionFlags = selectionFlags;
        this.language = language;
    }

    public static MediaFormatBuilder createAudioFormat(String id, String sampleMimeType, String codecs, int bitrate,
            int maxInputSize, int channelCount, int sampleRate, List<byte[]> initializationData,
            MediaCallback drmInitData, int selectionFlags, String language) {
        return new MediaFormatBuilder(id, sampleMimeType, codecs, bitrate, maxInputSize, channelCount, sampleRate,
                initializationData, drmInitData, selectionFlags, language);
    }
}
