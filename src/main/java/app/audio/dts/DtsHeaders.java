/*
 * Reads fields from the start of a DTS frame held in a byte array or ByteBuffer. The first byte
 * picks the layout: -2 and -1 count as byte-swapped, -1 and 31 as 14-bit, and anything else as
 * plain. getSampleCount and the two frame-size methods take bits from fixed offsets for each
 * layout. createFormat instead normalizes the bytes through toBitReader and then reads the header
 * fields in order.
 */
package app.audio.dts;

import bitstream.BitReader;

import media.MediaFormatBuilder;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class DtsHeaders {
    private static final int[] channelCounts = new int[]{1, 2, 2, 2, 2, 3, 3, 4, 4, 5, 6, 6, 6, 7, 8, 8};
    /**
     * A 4-bit code always lands in range; -1 marks codes without a rate.
     */
    private static final int[] sampleRates = new int[]{-1, 8000, 16000, 32000, -1, -1, 11025, 22050, 44100, -1, -1, 12000, 24000, 48000, -1, -1};
    /**
     * There are 29 entries for a 5-bit code, so createFormat maps codes 29 to 31 to -1.
     */
    private static final int[] frameSizes = new int[]{64, 112, 128, 192, 224, 256, 384, 448, 512, 640, 768, 896, 1024, 1152, 1280, 1536, 1920, 2048, 2304, 2560, 2688, 2816, 2823, 2944, 3072, 3840, 4096, 6144, 7680};

    public static final boolean isDtsSyncWord(int word) {
        return word == 2147385345 || word == -25230976 || word == 536864768 || word == -14745368;
    }

    public static final int getSampleCount(byte[] bytes) {
        byte first = bytes[0];
        boolean is14Bit = false;
        int size;
        if (first != -2) {
            if (first != -1) {
                if (first != 31) {
                    // Joins two bits (12-13), a full byte (4-11) and a nibble (0-3) into a 14-bit
                    // field, then adds one, giving 1 to 16384. The other branches do the same with
                    // their offsets shifted.
                    size = ((bytes[7] & 240) >> 4 | (bytes[5] & 3) << 12 | (bytes[6] & 255) << 4) + 1;
                } else {
                    size = ((bytes[8] & 60) >> 2 | (bytes[6] & 3) << 12 | (bytes[7] & 255) << 4) + 1;
                    is14Bit = true;
                }
            } else {
                size = ((bytes[9] & 60) >> 2 | (bytes[7] & 3) << 12 | (bytes[6] & 255) << 4) + 1;
                is14Bit = true;
            }
        } else {
            size = ((bytes[6] & 240) >> 4 | (bytes[4] & 3) << 12 | (bytes[7] & 255) << 4) + 1;
        }

        // 14-bit streams carry 14 payload bits in every 16-bit word
        return !is14Bit ? size : size * 16 / 14;
    }

    private static final BitReader toBitReader(byte[] originalBytes) {
        // A first byte of 127 is read in place, without copying.
        if (originalBytes[0] == Byte.MAX_VALUE) {
            return new BitReader(originalBytes);
        } else {
            // Other inputs are copied, so the swap never alters the caller's array.
            byte[] bytes = Arrays.copyOf(originalBytes, originalBytes.length);
            if (isByteSwapped(bytes)) {
                // With an odd length the last byte stays put.
                for(int p = 0; p < bytes.length - 1; p += 2) {
                    byte save = bytes[p];
                    bytes[p] = bytes[p + 1];
                    bytes[p + 1] = save;
                }
            }

            BitReader bitReader = new BitReader(bytes);
            // This is tested after the swap, so a swapped input with 31 as its second byte also
            // repacks.
            if (bytes[0] == 31) {
                // Repack the 14-bit words into a contiguous bit stream
                BitReader reader = new BitReader(bytes);

                // Each 16-bit word loses its first two bits, and a tail under 16 bits is dropped.
                while(reader.bitsAvailable() >= 16) {
                    reader.skipBits(2);
                    bitReader.putBits(reader.readBits(14), 14);
                }
            }

            bitReader.setBytes(bytes);
            return bitReader;
        }
    }

    public static final int getFrameSize(ByteBuffer data) {
        // These are absolute gets, so the buffer's position is not moved.
        int p = data.position();
        byte first = data.get(p);
        int high;
        int low;
        if (first != -2) {
            if (first != -1) {
                if (first != 31) {
                    high = (data.get(p + 4) & 1) << 6;
                    low = data.get(p + 5) & 252;
                } else {
                    high = (data.get(p + 5) & 7) << 4;
                    low = data.get(p + 6) & 60;
                }
            } else {
                high = (data.get(p + 4) & 7) << 4;
                low = data.get(p + 7) & 60;
            }
        } else {
            high = (data.get(p + 5) & 1) << 6;
            low = data.get(p + 4) & 252;
        }

        // Example: high 64 and low 252 give ((63 | 64) + 1) * 32 = 4096, and all-zero bits give
        // 32.
        return ((low >> 2 | high) + 1) * 32;
    }

    public static final int getFrameSizeFromBytes(byte[] bytes) {
        byte first = bytes[0];
        int high;
        int low;
        if (first != -2) {
            if (first != -1) {
                if (first != 31) {
                    high = (bytes[4] & 1) << 6;
                    low = bytes[5] & 252;
                } else {
                    high = (bytes[5] & 7) << 4;
                    low = bytes[6] & 60;
                }
            } else {
                high = (bytes[4] & 7) << 4;
                low = bytes[7] & 60;
            }
        } else {
            high = (bytes[5] & 1) << 6;
            low = bytes[4] & 252;
        }

        return ((low >> 2 | high) + 1) * 32;
    }

    private static final boolean isByteSwapped(byte[] bytes) {
        return bytes[0] == -2 || bytes[0] == -1;
    }

    public static final MediaFormatBuilder createFormat(byte[] bytes,String id, String language, callbacks.MediaCallback callback) {
        BitReader bitReader = toBitReader(bytes);
        // The fields below are read in header order, so these reads must keep their sequence.
        bitReader.skipBits(60);
        int channelIndex = bitReader.readBits(6);
        // User-defined arrangements (codes past the table) give -1.
        int channelCount = channelIndex < channelCounts.length ? channelCounts[channelIndex] : -1;
        int sampleRateIndex = bitReader.readBits(4);
        int sampleRate = sampleRates[sampleRateIndex];
        int frameSizeIndex = bitReader.readBits(5);
        // Example: code 3 gives 192 * 1000 / 2 = 96000.
        int frameSize = frameSizeIndex >= frameSizes.length ? -1 : frameSizes[frameSizeIndex] * 1000 / 2;
        bitReader.skipBits(10);
        // Example: channel code 9 (5 channels) with this field nonzero yields 6.
        int extraChannelCount = bitReader.readBits(2) > 0 ? 1 : 0;
        return MediaFormatBuilder.createAudioFormat(id, "audio/vnd.dts", null,frameSize,-1, channelCount + extraChannelCount,sampleRate,null, callback, 0, language);
  }

}
