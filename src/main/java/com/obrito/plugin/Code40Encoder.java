/*
 * Maps each input character to a value from 0 to 39 and packs those values three at a time. encode
 * takes characters from the context one by one and appends each value to a buffer. At every
 * multiple of three buffered values it writes a triplet and asks EncodingModeSelector whether to
 * leave this mode. finishEncoding then closes out the run against the symbol's data capacity.
 */
package com.obrito.plugin;

/**
 * Encodes carriage returns, '*', '>', spaces, digits and uppercase letters,
 * three characters per group.
 */
public final class Code40Encoder extends BaseEncoder {

    @Override
    public void encode(EncoderContext context) {
        StringBuilder buffer = new StringBuilder();
        while (context.hasMoreCharacters()) {
            char c = context.getCurrentChar();
            // The position moves past the character before encoding, so the lookahead below starts
            // at the first unread character.
            context.pos++;

            encodeChar(c, buffer);

            if (buffer.length() % 3 == 0) {
                BaseEncoder.writeNextTriplet(context, buffer);

                // The lookahead result is compared with getCharsPerWord(), so the value 3 also
                // stands for this encoder's own mode; any other value hands off to a different
                // encoder.
                int newMode = EncodingModeSelector.lookAheadMode(context.getMessage(), context.pos, getCharsPerWord());
                if (newMode != getCharsPerWord()) {
                    context.signalEncoderChange(newMode);
                    break;
                }
            }
        }
        finishEncoding(context, buffer);
    }

    @Override
    public int encodeChar(char c, StringBuilder sb) {
        // Values: '\r' 0, '*' 1, '>' 2, space 3, digits 4 to 13 ('7' is 55 - 48 + 4 = 11), letters
        // 14 to 39 ('C' is 67 - 65 + 14 = 16).
        if (c == '\r') {
            sb.append((char) 0);
        } else if (c == '*') {
            sb.append((char) 1);
        } else if (c == '>') {
            sb.append((char) 2);
        } else if (c == ' ') {
            sb.append((char) 3);
        } else if (c >= '0' && c <= '9') {
            sb.append((char) (c - 48 + 4));
        } else if (c >= 'A' && c <= 'Z') {
            sb.append((char) (c - 65 + 14));
        } else {
            EncodingModeSelector.throwUnsupported(c);
        }
        return 1;
    }

    @Override
    public int getCharsPerWord() {
        return 3;
    }

    @Override
    public void finishEncoding(EncoderContext context, StringBuilder buffer) {
        context.updateSymbolInfo();

        // Free data codewords left in the symbol chosen for the output so far.
        int remaining = context.getSymbolInfo().getDataCapacity() - context.getCodewordCount();

        // step back over the characters still waiting in the buffer
        context.pos -= buffer.length();
        // The codeword 0xFE is skipped only when the characters left and the free codewords are
        // both 0 or both 1; in every other case it is written.
        if (context.getRemainingCharacters() > 1 || remaining > 1 || context.getRemainingCharacters() != remaining) {
            context.writeCodeword('\u00fe');
        }
        // If no other encoder has been signalled, control falls back to mode 0.
        if (context.getNewEncoding() < 0) {
            context.signalEncoderChange(0);
        }
    }


}
