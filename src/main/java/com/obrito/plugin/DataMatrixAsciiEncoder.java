/*
 * Writes one run of the message as a length-prefixed byte block in mode 5. It copies characters
 * until the look-ahead picks another mode or the message ends, and it puts a one- or two-byte
 * length in front when the block does not simply fill to the end. It then randomises every byte by
 * its codeword position before writing it to the shared EncoderContext.
 */
package com.obrito.plugin;

public final class DataMatrixAsciiEncoder
    implements ProgressBarContract {

    @Override
    public void onResult(EncoderContext encoderContext) {
        StringBuilder buffer = new StringBuilder();
        // Placeholder for the length byte; it stays zero when no length is needed.
        buffer.append('\0');
        while(encoderContext.hasMoreCharacters())
        {
            buffer.append(encoderContext.getCurrentChar());
            encoderContext.position++;
            int newMode = EncodingModeSelector.lookAheadMode(encoderContext.getMessage(), encoderContext.position, getEncodingMode());
            if (newMode != getEncodingMode()) {
                // Back to ASCII, which writes the latch to the mode chosen by the look-ahead
                encoderContext.switchMode(0);
                break;
            }
        }

        // Number of characters copied, not counting the placeholder.
        int untransformedStrationLength = buffer.length() - 1;
        // Counts the codewords already written, this block's data and one length byte; the total
        // is used to pick the symbol size.
        int totalDataSize = encoderContext.getCodewordCount() + untransformedStrationLength + 1;
        encoderContext.updateSymbolInfo(totalDataSize);
        boolean lengthOverflow = encoderContext.getSymbolInfo().getDataCapacity() - totalDataSize > 0;
        // A length is written when more characters follow or the chosen symbol still has spare
        // capacity; otherwise the zero byte is kept.
        if (encoderContext.hasMoreCharacters() || lengthOverflow) {
            // Length descriptor is only possible for encodation blocks, not for padding.
            if (untransformedStrationLength <= 249) {
                // Example: 10 characters give a single length byte of 10.
                buffer.setCharAt(0, (char) untransformedStrationLength);
            } else if (untransformedStrationLength <= 249 || untransformedStrationLength > 1555) {
                throw new IllegalStateException("Message length not in valid ranges: " + untransformedStrationLength);
            } else {
                // Example: 300 characters give 300 / 250 + 249 = 250, followed by 300 % 250 = 50.
                buffer.setCharAt(0, (char) (untransformedStrationLength / 250 + 249));
                buffer.insert(1, (char) (untransformedStrationLength % 250));
            }
        }
        for (int i = 0, c = buffer.length(); i < c; i++) {
            // Each byte's position is the next codeword number, so the first byte of a block
            // starting after 3 codewords uses position 4.
            encoderContext.writeCodeword(shiftChar(buffer.charAt(i), encoderContext.getCodewordCount() + 1));
        }
    }

    public static char shiftChar(char charToShift, int distanceInStepsForFindingShiftAlphabet) {
        // Example: char 65 at position 1 gets a step of 1 * 149 % 255 + 1 = 150, giving 65 + 150 =
        // 215; at position 2 the step is 298 % 255 + 1 = 44.
        int shiftAlphabetDistance = distanceInStepsForFindingShiftAlphabet * 149 % 255 + 1;
        int shiftedAlphabetValue = charToShift + shiftAlphabetDistance;
        if (shiftedAlphabetValue <= 255) {
            return (char) shiftedAlphabetValue;
        }
        return (char)(shiftedAlphabetValue - 256);
    }

    public int getEncodingMode() {
        // Mode number compared against the look-ahead result to decide when this block ends.
        return 5;
    }
}
