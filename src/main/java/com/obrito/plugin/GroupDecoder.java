/*
 * Packs text in groups of four 6-bit values into three bytes per group and appends them to an
 * EncoderContext. onResult maps each character to 6 bits and emits three bytes every four
 * characters. It stops early when look-ahead picks another mode. flushBuffer then writes or
 * rewinds the tail, ending with a 0x1F terminator, and always sets the encoding mode back to 0.
 */
package com.obrito.plugin;

public final class GroupDecoder implements ResultCallback {
    @Override()
    public void onResult(EncoderContext context) {
        StringBuilder buffer = new StringBuilder();
        while (context.hasMoreChars()) {
            appendChar(context.currentChar(), buffer);
            context.position++;

            // Every 4 characters, pack them into 3 bytes
            if (buffer.length() >= 4) {
                context.appendString(unpackGroup(buffer, 0));
                buffer.delete(0, 4);

                // The look-ahead result is compared with getGroupSize's value, 4; any other value
                // ends this mode.
                if (EncodingModeSelector.lookAheadMode(context.getMessage(), context.position, getGroupSize()) != getGroupSize()) {
                    // Stop encoding and exit if the look ahead gives a mode other than our own.
                    context.setEncodingMode(0);
                    break;
                }
            }
        }
        // Flush the remaining characters followed by 0x1F.
        buffer.append('\u001f');
        flushBuffer(context, buffer);
    }

    public int getGroupSize() {
        return 4;
    }

    public static void flushBuffer(EncoderContext context, CharSequence buffer) {
        try {
            int count = buffer.length();
            if (count == 0) {
                return;
            }
            boolean pend = true;
            if (count == 1) {
                context.resetSymbolInfo();
                // When only the terminator is buffered, mode 0 with two or fewer positions left
                // writes nothing.
                int diff = context.getSymbolInfo().getLimit() - context.getIndex();
                if (context.getMode() == 0 && diff <= 2) {
                    return;
                }
            }

            if (count > 4) {
                throw new IllegalStateException("Count must not exceed 4");
            }
            int restChars = count - 1;
            String encoded = unpackGroup(buffer, 0);
            // The tail stays pending only when the message is finished and at most two real
            // characters remain.
            if (context.hasMoreChars() || restChars > 2) {
                pend = false;
            }
            if (restChars <= 2) {
                context.setIndex(context.getIndex() + restChars);
                int diff = context.getSymbolInfo().getLimit() - context.getIndex();
                // With three or more positions free, the index moves past the encoded bytes and
                // the tail is written.
                if (diff >= 3) {
                    context.setIndex(context.getIndex() + encoded.length());
                    pend = false;
                }
            }

            if (pend) {
                // Rewind over the characters that were not written.
                context.clearPending();
                // position moves back over the unwritten characters, so they are read again.
                context.position -= restChars;
            } else {
                context.appendString(encoded);
            }
        } finally {
            context.setEncodingMode(0);
        }
    }

    public static void appendChar(char c, StringBuilder buffer) {
        // ' ' to '?' are kept as 32–63, and '@' to '^' become 0–30 by subtracting 64; for example,
        // 'A' becomes 1.
        if (c >= ' ' && c <= '?') {
            buffer.append(c);
        } else if (c >= '@' && c <= '^') {
            buffer.append((char) (c - 64));
        } else {
            EncodingModeSelector.throwUnsupported(c);
        }
    }

    static private String unpackGroup(CharSequence buffer, int index) {
        int remaining = buffer.length() - index;
        if (remaining == 0) {
            throw new IllegalStateException("StringBuilder must not be empty");
        }
        // Missing characters count as 0. Example: values 1, 2, 3, 4 give 270532, which splits into
        // bytes 4, 32 and 196.
        int value = (buffer.charAt(index) << 18)
                + ((remaining >= 2 ? buffer.charAt(index + 1) : 0) << 12)
                + ((remaining >= 3 ? buffer.charAt(index + 2) : 0) << 6)
                + (remaining >= 4 ? buffer.charAt(index + 3) : 0);
        char c1 = (char) ((value >> 16) & 255);
        char c2 = (char) ((value >> 8) & 255);
        char c3 = (char) (value & 255);
        StringBuilder result = new StringBuilder(3);
        result.append(c1);
        // One character gives one byte, two give two, and three or four give three.
        if (remaining >= 2) {
            result.append(c2);
        }
        if (remaining >= 3) {
            result.append(c3);
        }
        return result.toString();
    }
}
