/*
 * Holds a fixed-size grid of bytes stored row-major as data[y][x], while every accessor takes x
 * before y. Cells are read and written in place through get, set, setBit and fill. getData and the
 * public field expose the same live array, so writes made outside this class show up here too.
 */
package com.obrito.plugin;

public final class ByteMatrix {
    public final byte[][] data;
    public final int width;
    public final int height;

    public ByteMatrix(int width, int height) {
        this.data = new byte[height][width];
        this.width = width;
        this.height = height;
    }

    public byte get(int x, int y) {
        return data[y][x];
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public String toString() {
        // Values 0 and 1 print as " 0" and " 1", and any other value prints as two spaces, with a
        // newline after each row; a 2-by-1 grid holding {1, 5} prints " 1  \n".
        StringBuilder result = new StringBuilder(2 * width * height + 2);
        for (int y = 0; y < height; ++y) {
            byte[] bytesY = data[y];
            for (int x = 0; x < width; ++x) {
                switch (bytesY[x]) {
                    case 0:
                        result.append(' ').append('0');
                        break;
                    case 1:
                        result.append(' ').append('1');
                        break;
                    default:
                        result.append("  ");
                        break;
                }
            }
            result.append('\n');
        }
        return result.toString();
    }

    public byte[][] getData() {
        return data;
    }

    public void set(int x, int y, int value) {
        // The narrowing cast keeps only the low eight bits, so 300 is stored as 44 and 255 as -1.
        data[y][x] = (byte) value;
    }

    public void setBit(int x, int y, boolean bit) {
        data[y][x] = bit ? (byte) 1 : (byte) 0;
    }

    public void fill(byte t) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                data[y][x] = t;
            }
        }
    }
}
