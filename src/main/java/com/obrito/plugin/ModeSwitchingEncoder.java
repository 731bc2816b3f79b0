package com.obrito.plugin;

/**
 * Encodes two digits as one codeword when at least two follow. Otherwise looks ahead for
 * another mode; if one is found, writes its latch codeword and switches to it, else writes
 * the character itself, behind an upper shift when it is above 127.
 */
public final class ModeSwitchingEncoder implements ProgressBarContract {

    @Override
    public void onResult(EncoderContext context) {
        // A count of at least 2 guarantees that position + 1 is inside the message.
        int digitCount = EncodingModeSelector.countDigits(context.getMessage(), context.position);
        if (digitCount >= 2) {
            context.writeCodeword(digitPair(context.getMessage().charAt(context.position), context.getMessage().charAt(context.position + 1)));
            context.position += 2;
        } else {
            int c = context.getCurrentChar();
            int newMode = EncodingModeSelector.lookAheadMode(context.getMessage(), context.position, currentMode());
            // currentMode() is always 0, so any other look-ahead result triggers a latch. Position
            // is not advanced, so the current character is encoded on a later call.
            if (newMode != currentMode()) {
                // write the latch codeword of the new mode, then switch to it
                switch (newMode) {
                    case 1:
                        context.writeCodeword('\u00e6');
                        context.switchMode(1);
                        break;
                    case 2:
                        context.writeCodeword('\u00ef');
                        context.switchMode(2);
                        break;
                    case 3:
                        context.writeCodeword('\u00ee');
                        context.switchMode(3);
                        break;
                    case 4:
                        context.writeCodeword('\u00f0');
                        context.switchMode(4);
                        break;
                    case 5:
                        context.writeCodeword('\u00e7');
                        context.switchMode(5);
                        break;

                    default:
                        // Any look-ahead result outside 1 to 5 is rejected.
                        throw new IllegalStateException("Illegal mode: " + newMode);
                }
            } else if (EncodingModeSelector.isExtendedAscii((char) c)) {
                // upper shift, then the character less 128, counted from 1
                context.writeCodeword('\u00eb');
                // Example: character 200 becomes 200 - 128 + 1 = 73.
                context.writeCodeword((char) (c - 128 + 1));
                context.position++;
            } else {
                // Example: 'A' (65) is written as 66.
                context.writeCodeword((char) (c + 1));          // Encoding is from 1 not zero.
                context.position++;
            }
        }
    }

    public static char digitPair(char c1, char c2) {
        if (EncodingModeSelector.isDigit(c1) && EncodingModeSelector.isDigit(c2)) {
            // Subtracting 48 turns '0'..'9' into 0..9. For "47", 4 * 10 + 7 + 130 = 177, so pairs
            // span 130 to 229.
            return (char) ((c1 - 48) * 10 + (c2 - 48) + 130);
        } else
            throw new IllegalArgumentException("not digits: " + c1 + c2);
    }

    public int currentMode() {
        return 0;
    }

}
