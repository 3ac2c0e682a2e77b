// Stand-in for ExoPlayer's com.google.android.exoplayer2.util.ParsableBitArray (ExoPlayer 2.8), under the name
// DtsHeaders uses: reads and writes bit fields, most significant bit first, over a byte array.
package bitstream;

public final class BitReader {
    private byte[] data;
    private int bitPosition;
    private int bitLimit;

    public BitReader(byte[] data) {
        setBytes(data);
    }

    /** Points the reader at new data and goes back to its first bit (ParsableBitArray.reset). */
    public void setBytes(byte[] data) {
        this.data = data;
        this.bitPosition = 0;
        this.bitLimit = data.length * 8;
    }

    /** Bits left to read (ParsableBitArray.bitsLeft). */
    public int bitsAvailable() {
        return bitLimit - bitPosition;
    }

    public void skipBits(int numBits) {
        bitPosition += numBits;
        checkPosition();
    }

    /** Reads up to 32 bits as an int. */
    public int readBits(int numBits) {
        if (numBits == 0) {
            return 0;
        }
        if (bitPosition + numBits > bitLimit) {
            throw new IllegalStateException("Reading " + numBits + " bits past the end");
        }
        int value = 0;
        for (int i = 0; i < numBits; i++) {
            int bit = (data[bitPosition >> 3] >> (7 - (bitPosition & 7))) & 1;
            value = (value << 1) | bit;
            bitPosition++;
        }
        return value;
    }

    /** Writes the low numBits of value at the current position and moves past them (ParsableBitArray.putInt). */
    public void putBits(int value, int numBits) {
        if (bitPosition + numBits > bitLimit) {
            throw new IllegalStateException("Writing " + numBits + " bits past the end");
        }
        for (int i = numBits - 1; i >= 0; i--) {
            int mask = 1 << (7 - (bitPosition & 7));
            int index = bitPosition >> 3;
            if (((value >>> i) & 1) != 0) {
                data[index] = (byte) (data[index] | mask);
            } else {
                data[index] = (byte) (data[index] & ~mask);
            }
            bitPosition++;
        }
    }

    private void checkPosition() {
        if (bitPosition < 0 || bitPosition > bitLimit) {
            throw new IllegalStateException("Bit position " + bitPosition + " out of 0.." + bitLimit);
        }
    }
}
