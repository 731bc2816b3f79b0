package com.obrito.plugin;

/**
 * Holds the rows of encoded bars and collects them into a byte matrix.
 */
public final class ByteRingBuffer {
    public final int rowLength;
    public final BitWriter[] buffers;
    public final int capacity;

    public int index;

    /**
     * Create a new instance of the buffer
     * @param capacity amount of row buffers
     * @param maxValueLen length of each row in codewords
     * */
    public ByteRingBuffer(final int capacity, final int maxValueLen) {
        this.buffers =  new BitWriter[capacity];

        for (int i = 0; i < capacity; ++i) {
            // Each row holds maxValueLen plus 4 codewords of 17 modules, plus one bit. For
            // example, maxValueLen 3 gives (3 + 4) * 17 + 1 = 120 bits.
            this.buffers[i] = new BitWriter((maxValueLen + 4) * 17 + 1);
        }

        // Counts only the data codewords. For example, maxValueLen 3 gives 51.
        this.rowLength = maxValueLen * 17;
        this.capacity = capacity;

        // Starts at -1 so the first advance() selects buffer 0. Calling current() before that
        // throws.
        this.index = -1;
    }

    public BitWriter current() {
        return this.buffers[this.index];
    }

    /**
     * Move to the next buffer
     */
    public void advance() {
        ++this.index;
    }

    /**
     * Collect all bytes from all buffers to the output array
     * @param width desired row length in bytes
     * @param height desired height
     * @return bytes array
     */
    public byte[][] collectBytes(final int width, final int height) {
        final int normalizedHeight = height * this.capacity;
        final int normalizedWidth = this.rowLength * width;

        byte[][] bytes = new byte[normalizedHeight][normalizedWidth];

        for (int i = 0; i < normalizedHeight; ++i) {
            // Each buffer fills height consecutive rows, written bottom-up. For example, with
            // height 2 and capacity 3, buffer 0 becomes output rows 5 and 4.
            BitWriter writer = this.buffers[i / height];

            int index = normalizedHeight - i - 1;

            bytes[index] = writer.repeatEach(width);
        }
        return bytes;
    }
}
