// Stands in for the station's backend (no server can be had here): the audio it serves. Silent
// MPEG-1 Layer III frames (44.1 kHz mono) for mp3 streams and files, silent AAC-LC ADTS frames for
// the "aacsblow" stream. Live streams are paced like a real broadcast and bounded in time.
package server;

import java.io.IOException;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

final class Audio {
    /** A live stream ends by itself after this long, so a forgotten client cannot hold it forever. */
    static final long LIVE_LIMIT_MILLIS = 15 * 60 * 1000L;
    /** Seconds sent at once when a live stream starts, as a streaming server's burst-on-connect. */
    static final int BURST_SECONDS = 2;

    /** A silent ADTS frame: AAC LC, 44.1 kHz, stereo, 16 bytes, 1024 samples. */
    private static final byte[] ADTS_SILENCE = {(byte) 0xFF, (byte) 0xF1, 0x50, (byte) 0x80, 0x02, 0x1F, (byte) 0xFC,
            0x21, 0x00, 0x49, (byte) 0x90, 0x02, 0x19, 0x00, 0x23, (byte) 0x80};

    /** A silent MPEG-1 Layer III frame at kbps (32, 64 or 128), 44.1 kHz mono, no padding. */
    static byte[] mp3Frame(int kbps) {
        int index = kbps == 128 ? 9 : kbps == 64 ? 5 : 1;
        int bitrate = kbps == 128 ? 128 : kbps == 64 ? 64 : 32;
        byte[] frame = new byte[144 * bitrate * 1000 / 44100];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB; // MPEG-1, Layer III, no CRC
        frame[2] = (byte) (index << 4); // 44.1 kHz, no padding
        frame[3] = (byte) 0xC4; // mono, original
        return frame; // zero side info and main data: silence
    }

    static double frameMillis(boolean aac) {
        return (aac ? 1024 : 1152) * 1000.0 / 44100;
    }

    /** A finite mp3 file of the given length, for rewind shows and attachments. */
    static byte[] file(int kbps, int seconds) {
        byte[] frame = mp3Frame(kbps);
        int frames = (int) Math.ceil(seconds * 1000 / frameMillis(false));
        byte[] data = new byte[frame.length * frames];
        for (int i = 0; i < frames; i++) System.arraycopy(frame, 0, data, i * frame.length, frame.length);
        return data;
    }

    /**
     * Writes frames at the broadcast's pace until the client goes away (IOException), running
     * turns false, or the time limit passes. Returns the number of bytes written.
     */
    static long stream(OutputStream out, boolean aac, int kbps, BooleanSupplier running) throws IOException {
        byte[] frame = aac ? ADTS_SILENCE : mp3Frame(kbps);
        double frameMillis = frameMillis(aac);
        long start = System.currentTimeMillis();
        long sentFrames = 0, bytes = 0;
        while (running.getAsBoolean()) {
            long elapsed = System.currentTimeMillis() - start;
            if (elapsed > LIVE_LIMIT_MILLIS) break;
            long due = (long) ((elapsed + BURST_SECONDS * 1000L) / frameMillis);
            for (; sentFrames < due; sentFrames++) {
                out.write(frame);
                bytes += frame.length;
            }
            out.flush();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return bytes;
    }
}
