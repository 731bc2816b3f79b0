package com.obrito.plugin;

import java.util.Arrays;

/**
 * A simple, fast array of bits, represented compactly by an array of ints internally.
 */
public class BitArray implements Cloneable {

    /**
     * Bit i lives at bit (i % 32) of bits[i / 32]. For example, bit 33 is bit 1 of bits[1].
     */
    public int[] bits;
    public int size;

    public BitArray() {
        this.size = 0;
        // Starts with one word, so the first 32 bits fit without growing.
        this.bits = new int[1];
    }

    /**
     * Rounds up to whole words: n = 33 gives 2 words and n = 0 gives none.
     */
    public static int[] wordsFor(int n) {
        return new int[(n + 31) / 32];
    }

    public int getSize() {
        return size;
    }

    /**
     * Rounds up to whole bytes: size 9 gives 2.
     */
    public int getByteSize() {
        return (size + 7) / 8;
    }

    /**
     * Grows to exactly the words needed, with no spare. Old words are copied and the new tail is
     * zero.
     */
    public final void ensureCapacity(int size) {
        if (size > bits.length * 32) {
            int[] newBits = wordsFor(size);
            System.arraycopy(bits, 0, newBits, 0, bits.length);
            this.bits = newBits;
        }
    }

    /**
     * @param i bit to get
     * @return true iff bit i is set
     */
    public boolean getBit(int i) {
        // Checks against capacity, not size. An index past size but inside the words returns the
        // stored bit, and one past the words throws ArrayIndexOutOfBoundsException.
        return (bits[i / 32] & (1 << (i & 0x1F))) != 0;
    }

    @Override
    public BitArray clone() {
        // The clone gets its own copy of the words, so changes to one do not show in the other.
        return new BitArray(bits.clone(), size);
    }

    /**
     * XOR's the bit-array and another one, and store the output into this one
     * First checks that the two BitArray are the same sizes
     *
     * @param other The second BitArray.
     * @throws IllegalArgumentException if BitArray sizes aren't equal
     */
    public void xor(BitArray other) {
        // Word counts are compared, not bit sizes, so sizes 33 and 64 both pass. size is left
        // unchanged.
        if (bits.length != other.bits.length) {
            throw new IllegalArgumentException("Sizes don't match");
        }
        for (int i = 0; i < bits.length; i++) {
            // The last int could be incomplete (i.e. not have 32 bits in
            // it) but there is no problem since 0 XOR 0 == 0.
            bits[i] = bits[i] ^ other.bits[i];
        }
    }

    /**
     * @param initialBits initial words of the array, 32 bits per int
     * @param size        size in bits
     */
    public BitArray(int[] initialBits, int size) {
        this.bits = initialBits;
        this.size = size;
    }

    /**
     * Appends a bit
     *
     * @param bit bit to add
     */
    public void appendBit(boolean bit) {
        ensureCapacity(size + 1);
        if (bit) {
            // size & 0x1F equals size % 32 for the non-negative sizes used here.
            bits[size / 32] |= 1 << (size & 0x1F);
        }
        size++;
    }

    /**
     * Appends the least-significant bits, from value, in order from most-significant to
     * least-significant. For example, appending 6 bits from 0x000001E will append the bits
     * 0, 1, 1, 1, 1, 0 in that order.
     *
     * @param value   int containing bits to append
     * @param numBits bits from value to append
     */
    public void appendBits(int value, int numBits) {
        if (numBits < 0 || numBits > 32) {
            throw new IllegalArgumentException("Num bits must be between 0 and 32");
        }
        // Grows once up front, so the per-bit appendBit calls below do not reallocate.
        ensureCapacity(size + numBits);
        for (int numBitsLeft = numBits; numBitsLeft > 0; numBitsLeft--) {
            // Takes the highest requested bit first. For value 6 with numBits 3, this appends 1,
            // 1, 0.
            appendBit(((value >> (numBitsLeft - 1)) & 0x01) == 1);
        }
    }

    /**
     * Bits are copied one at a time in index order. Passing this array as other copies only the
     * bits present at the start.
     */
    public void appendBitArray(BitArray other) {
        int otherSize = other.size;
        ensureCapacity(size + otherSize);
        for (int i = 0; i < otherSize; i++) {
            appendBit(other.getBit(i));
        }
    }

    /**
     *
     * @param bitOffset  first bit to start writing
     * @param array      array to write into. Bits are packed most-significant bit first within each byte
     * @param offset     position in array to start writing
     * @param numBytes   how many bytes to write
     */
    public void toBytes(int bitOffset, byte[] array, int offset, int numBytes) {
        // bitOffset is a local copy, so the caller's value is unchanged. Reading past the
        // allocated words throws.
        for (int i = 0; i < numBytes; i++) {
            int theByte = 0;
            for (int j = 0; j < 8; j++) {
                if (getBit(bitOffset)) {
                    theByte |= 1 << (7 - j);
                }
                bitOffset++;
            }
            array[offset + i] = (byte) theByte;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BitArray)) {
            return false;
        }
        BitArray other = (BitArray) o;
        // Compares whole word arrays, so two arrays with equal bits but different word counts are
        // not equal.
        return size == other.size && Arrays.equals(bits, other.bits);
    }

    @Override
    public int hashCode() {
        return 31 * size + Arrays.hashCode(bits);
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(size);
        for (int i = 0; i < size; i++) {
            // A space goes before every group of 8, including the first. 10 bits print as "
            // XXXXXXXX XX".
            if ((i & 0x07) == 0) {
                result.append(' ');
            }
            result.append(getBit(i) ? 'X' : '.');
        }
        return result.toString();
    }
}
