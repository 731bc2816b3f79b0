package com.obrito.plugin;

/**
 * Writes each char as one value, or as a shift prefix (0, 1 or 2) followed by a value. Chars from
 * 128 up add the prefix 1, 30.
 */
public final class CompactCharEncoder extends BaseEncoder {

    @Override
    public int getMaxEncodedLength() {
        return 2;
    }

    /**
     * Appends the encoded form of the character and returns how many values were appended.
     */
    @Override
    public int encodeChar(char c, StringBuilder sb) {
        // Single values: space → 3, '0' (48) → 4 up to '9' → 13, 'a' (97) → 14 up to 'z' → 39.
        if (c == ' ') {
            sb.append((char) 3);
            return 1;
        } else if (c >= '0' && c <= '9') {
            sb.append((char) (c - 44));
            return 1;
        } else if (c >= 'a' && c <= 'z') {
            sb.append((char) (c - 83));
            return 1;
        } else if (c >= 0 && c <= 31) {
            // ASCII 00 - 1F inclusive
            // Shift 1 Set
            sb.append((char) 0);
            sb.append(c);
            return 2;
        } else if (c >= '!' && c <= '/') {
            // ASCII 21 - 2F inclusive
            // Shift 2 Set
            sb.append((char) 1);
            // The shift-2 values run without gaps: '!'..'/' → 0..14, ':'..'@' → 15..21, '['..'_' →
            // 22..26.
            sb.append((char) (c - 33));
            return 2;
        } else if (c >= ':' && c <= '@') {
            // ASCII 3A - 40 inclusive
            // Shift 2 Set
            sb.append((char) 1);
            sb.append((char) (c - 43));
            return 2;
        } else if (c >= '[' && c <= '_') {
            // ASCII 5B - 5F inclusive
            // Shift 2 Set
            sb.append((char) 1);
            sb.append((char) (c - 69));
            return 2;
        } else if (c == '`') {
            // ASCII 60
            // Shift 3 Set
            sb.append((char) 2);
            // The shift-3 values run '`' → 0, 'A'..'Z' → 1..26, '{'..127 → 27..31.
            sb.append((char) (c - 96));
            return 2;
        } else if (c >= 'A' && c <= 'Z') {
            // ASCII 41 - 5A inclusive
            // Shift 3 Set
            sb.append((char) 2);
            sb.append((char) (c - 64));
            return 2;
        } else if (c >= '{' && c <= 127) {
            // ASCII 7B - 7F inclusive
            // Shift 3 Set
            sb.append((char) 2);
            sb.append((char) (c - 96));
            return 2;
        } else if (c >= 128) {
            // Shift 2, Upper Shift
            sb.append((char) 1);
            sb.append((char) 30);
            // Example: 'é' (233) gives 1, 30, then 233-128 = 105 ('i') → 22, three values in all.
            // Chars of 256 or more recurse again.
            final int len = encodeChar((char) (c - 128), sb);
            return len + 2;
        } else {
            EncodingModeSelector.throwUnsupported(c);
        }

        return -1;
    }
}
