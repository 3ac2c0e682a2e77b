/*
 * Builds one DTS core header bit by bit, derives the three other layouts from it and checks that
 * DtsHeaders reads the same fields from each. The checks cover sync detection, sample count, frame
 * size from an array and from a buffer, and the format built from the header. A second test covers
 * a near-miss sync word, and header codes that must give -1 or one channel fewer.
 */
package app.audio.dts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import media.MediaFormatBuilder;
import org.junit.Test;

/** DTS core headers in the plain, byte-swapped, 14-bit and 14-bit byte-swapped layouts. */
public class DtsHeadersTest {
    /** sync, FTYPE, SHORT, CPF, NBLKS=15, FSIZE=1023, AMODE=9, SFREQ=13, RATE=15, 10 bits, LFF=1 */
    private static byte[] plainHeader() {
        return plainHeader(13, 15, 1);
    }

    private static byte[] plainHeader(int sfreq, int rate, int lff) {
        // Each pair is a value and its width in bits. The fields total 87 bits, written most
        // significant bit first into 16 zeroed bytes, and the rest stays zero.
        long[][] fields = {{0x7FFE8001L, 32}, {1, 1}, {31, 5}, {0, 1}, {15, 7}, {1023, 14},
                {9, 6}, {sfreq, 4}, {rate, 5}, {0, 10}, {lff, 2}};
        byte[] out = new byte[16];
        int bit = 0;
        for (long[] field : fields) {
            for (int i = (int) field[1] - 1; i >= 0; i--, bit++) {
                // bit / 8 picks the byte and 0x80 >> (bit % 8) the position inside it, so bit 9
                // sets 0x40 in byte 1.
                if (((field[0] >> i) & 1) != 0) out[bit / 8] |= (byte) (0x80 >> (bit % 8));
            }
        }
        return out;
    }

    private static byte[] swapped(byte[] in) {
        byte[] out = in.clone();
        for (int i = 0; i + 1 < out.length; i += 2) {
            out[i] = in[i + 1];
            out[i + 1] = in[i];
        }
        return out;
    }

    /** every 14 bits of the plain stream in a 16-bit big-endian word, sign-extended */
    private static byte[] fourteenBit(byte[] in) {
        // Rounds up to whole words: 16 bytes are 128 bits, (128 + 13) / 14 = 10 words, or 20
        // bytes, and the last word is padded with zero bits.
        int words = (in.length * 8 + 13) / 14;
        byte[] out = new byte[words * 2];
        for (int w = 0; w < words; w++) {
            int value = 0;
            for (int b = 0; b < 14; b++) {
                int bit = w * 14 + b;
                int v = bit < in.length * 8 ? (in[bit / 8] >> (7 - bit % 8)) & 1 : 0;
                value = (value << 1) | v;
            }
            // Copies bit 13 into the two top bits, so the 14-bit value 0x2800 is stored as 0xE800.
            if ((value & 0x2000) != 0) value |= 0xC000;
            out[2 * w] = (byte) (value >> 8);
            out[2 * w + 1] = (byte) value;
        }
        return out;
    }

    private static void assertHeader(byte[] header, int sampleCount) {
        assertTrue(DtsHeaders.isDtsSyncWord(ByteBuffer.wrap(header).getInt()));
        assertEquals(sampleCount, DtsHeaders.getSampleCount(header));
        assertEquals(512, DtsHeaders.getFrameSizeFromBytes(header));
        // Three bytes of padding before the header check that getFrameSize reads from the buffer's
        // position and, per the next assertion, leaves that position unchanged.
        ByteBuffer data = ByteBuffer.allocate(header.length + 3);
        data.position(3);
        data.put(header).position(3);
        assertEquals(512, DtsHeaders.getFrameSize(data));
        assertEquals(3, data.position());
        MediaFormatBuilder format = DtsHeaders.createFormat(header, "1", "en", null);
        assertEquals("audio/vnd.dts", format.sampleMimeType);
        assertEquals(6, format.channelCount);
        assertEquals(48000, format.sampleRate);
        assertEquals(768000, format.bitrate);
    }

    @Test
    public void parsesTheHeaderInEveryLayout() {
        byte[] plain = plainHeader();
        assertHeader(plain, 1024);
        assertHeader(swapped(plain), 1024);
        byte[] packed = fourteenBit(plain);
        // Expected samples scale by 16/14 in integer arithmetic: 1024 * 16 / 14 = 16384 / 14 =
        // 1170.
        assertHeader(packed, 1024 * 16 / 14);
        byte[] packedSwapped = swapped(packed);
        assertHeader(packedSwapped, 1024 * 16 / 14);
        // the caller's bytes are left as they were
        assertEquals(-1, packedSwapped[0]);
        assertEquals(31, packedSwapped[1]);
    }

    @Test
    public void rejectsOtherWordsAndReservedCodes() {
        assertFalse(DtsHeaders.isDtsSyncWord(0x7FFE8000));
        // reserved sample-rate code, a rate code past the table, no LFE channel
        byte[] header = plainHeader(14, 31, 0);
        MediaFormatBuilder format = DtsHeaders.createFormat(header, "1", "en", null);
        assertEquals(5, format.channelCount);
        assertEquals(-1, format.sampleRate);
        assertEquals(-1, format.bitrate);
    }
}
