/*
 * Turns an input string into a padded codeword string by running six mode encoders over one shared
 * EncoderContext, and estimates with a character-cost look-ahead which mode suits the coming text.
 * In encode, the encoder at the current mode index consumes input and may request a switch; once
 * input runs out, the result is filled to the symbol's data capacity with pad codewords.
 */
package com.obrito.plugin;

import java.util.Arrays;

public abstract class EncodingModeSelector {

    /**
     * Scrambles a pad codeword by its 1-based position: the offset is ((position * 149) mod 253) +
     * 1, and a sum above 254 wraps by subtracting 254. For char 129 at position 2 the offset is
     * 46, giving 175; at position 1 the offset is 150 and the sum 279 wraps to 25.
     */
    public static char padCharacter(char currentChar, int lastEncodedChars) {
        int result = currentChar + (((lastEncodedChars * 149) % 253) + 1);
        return (char) (result <= 254 ? result : result - 254);
    }

    public static boolean isTextSafe(char c) {
        return isSpecialSeparator(c) || c == ' ' || (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z');
    }

    /**
     * Mode numbers index the encoders array, so any mode a switch asks for must be 0 to 5; every
     * encode call builds its own encoders and context.
     */
    public static String encode(String input, ForceMode forceMode, BaseCardModule width1, BaseCardModule width2) {

        int encodeDirection;
        ModeSwitchingEncoder encoder0 = new ModeSwitchingEncoder();
        BaseEncoder encoder1 = new BaseEncoder();
        CompactCharEncoder encoder2 = new CompactCharEncoder();
        Code40Encoder encoder3 = new Code40Encoder();
        GroupDecoder encoder4 = new GroupDecoder();
        DataMatrixAsciiEncoder encoder5 = new DataMatrixAsciiEncoder();


        ResultCallback[] encoders = {encoder0, encoder1, encoder2, encoder3, encoder4, encoder5};
        EncoderContext context = new EncoderContext(input);


        int currentMode = 0;
        context.setForceMode(forceMode);
        context.setShapes(width1, width2);

        if (input.startsWith("")) {
            if (input.endsWith("")) {
                // This branch writes a leading codeword, sets the context's encoding mode to 2 and
                // advances the context position by 7 before the shared encoding loop; the next
                // branch repeats this with a different leading codeword.
                context.writeChar('ì');
                context.setEncodingMode(2);
                context.position += 7;
                while (context.hasMore()) {
                    // The current encoder consumes input and may store a next mode; a non-negative
                    // value picks the encoder for the following pass and is then reset, and the
                    // loop runs until the context reports no more input.
                    encoders[currentMode].onResult(context);
                    if (context.getNextMode() >= 0) {
                        currentMode = context.getNextMode();
                        context.resetNext();
                    }
                }
                // Length is read before updateSymbolInfo; the 'þ' codeword is then added only if
                // that length is below the refreshed capacity and the last mode was neither 0 nor
                // 5.
                int originalLength = context.getLength();
                context.updateSymbolInfo();
                encodeDirection = context.getSymbolInfo().getDataCapacity();
                if (originalLength < encodeDirection && currentMode != 0 && currentMode != 5) {
                    context.writeChar('þ');
                }
                StringBuilder codewords = context.getBuilder();
                // The first pad is plain char 129 and each later one is scrambled by its 1-based
                // position, so a result of length 3 in a capacity of 6 gets 129 at position 4,
                // then padCharacter values for positions 5 and 6.
                if (codewords.length() < encodeDirection) {
                    codewords.append('\u0081');
                }
                while (codewords.length() < encodeDirection) {
                    codewords.append(padCharacter('\u0081', codewords.length() + 1));
                }
                return context.getBuilder().toString();
            }
        }

        if (input.startsWith("")) {
            if (input.endsWith("")) {
                context.writeChar('í');
                context.setEncodingMode(2);
                context.position += 7;
                while (context.hasMore()) {
                    encoders[currentMode].onResult(context);
                    if (context.getNextMode() >= 0) {
                        currentMode = context.getNextMode();
                        context.resetNext();
                    }
                }
                int originalLength = context.getLength();
                context.updateSymbolInfo();
                encodeDirection = context.getSymbolInfo().getDataCapacity();
                if (originalLength < encodeDirection && currentMode != 0 && currentMode != 5) {
                    context.writeChar('þ');
                }
                StringBuilder codewords = context.getBuilder();
                if (codewords.length() < encodeDirection) {
                    codewords.append('\u0081');
                }
                while (codewords.length() < encodeDirection) {
                    codewords.append(padCharacter('\u0081', codewords.length() + 1));
                }
                return context.getBuilder().toString();
            }
        }
            // Input not taken by either branch above goes through the same loop and padding, with
            // no leading codeword and no position change.
            while (context.hasMore()) {
                encoders[currentMode].onResult(context);
                if (context.getNextMode() >= 0) {
                    currentMode = context.getNextMode();
                    context.resetNext();
                }
            }
            int originalLength = context.getLength();
            context.updateSymbolInfo();
            encodeDirection = context.getSymbolInfo().getDataCapacity();
            if (originalLength < encodeDirection && currentMode != 0 && currentMode != 5) {
                context.writeChar('þ');
            }
            StringBuilder codewords = context.getBuilder();
            if (codewords.length() < encodeDirection) {
                codewords.append('\u0081');
            }
            while (codewords.length() < encodeDirection) {
                codewords.append(padCharacter('\u0081', codewords.length() + 1));
            }
            return context.getBuilder().toString();
        }


    /**
     * Returns the mode index, 0 to 5, in which the text from startpos looks cheapest to encode,
     * starting from initialCurrentMode; at or past the end of the message it returns that mode
     * unchanged.
     */
    public static int lookAheadMode(CharSequence message, int startpos, int initialCurrentMode) {
        if (startpos >= message.length()) {
            return initialCurrentMode;
        }
        float[] charCounts;

        if (initialCurrentMode == 0) {
            // The current mode starts at cost 0 and every other mode carries one switch more:
            // leaving mode 0 costs 1 (1.25 for mode 5), leaving another mode costs 2 (2.25 for
            // mode 5), and returning to 0 costs 1.
            charCounts = new float[]{0, 1, 1, 1, 1, 1.25f};
        } else {
            charCounts = new float[]{1, 2, 2, 2, 2, 2.25f};
            charCounts[initialCurrentMode] = 0;
        }
        int charsProcessed = 0;
        while (true) {
            // At the end of the text mode 0 wins any tie for the lowest rounded cost; otherwise a
            // single lowest mode is taken in the order 5, 4, 2, 3, and anything else falls back to
            // mode 1.
            if (startpos + charsProcessed == message.length()) {
                byte[] mins = new byte[6];
                int[] intCharCounts = new int[6];
                int min = findMinimumCosts(charCounts, intCharCounts, Integer.MAX_VALUE, mins);
                int minCount = sumCounts(mins);

                if (intCharCounts[0] == min) {
                    return 0;
                } else if (minCount == 1 && mins[5] > 0) {
                    return 5;
                } else if (minCount == 1 && mins[4] > 0) {
                    return 4;
                } else if (minCount == 1 && mins[2] > 0) {
                    return 2;
                } else if (minCount == 1 && mins[3] > 0) {
                    return 3;
                } else {
                    return 1;
                }
            }
            char c = message.charAt(startpos + charsProcessed);
            charsProcessed++;


            // Mode 0 costs half a codeword per digit, so digit pairs share one; any other
            // character first rounds the cost up to a whole codeword, then adds 1, or 2 for chars
            // 128 to 255. For "1A" from mode 0 the cost runs 0.5, then ceil 1 plus 1 gives 2.
            if (isDigit(c)) {
                charCounts[0] += 0.5f;
            } else if (isExtendedAscii(c)) {
                charCounts[0] = (float) Math.ceil(charCounts[0]);
                charCounts[0] += 2.0f;
            } else {
                charCounts[0] = (float) Math.ceil(charCounts[0]);
                charCounts[0]++;
            }

            // Modes 1 to 3 charge 2/3 per character of their own class and more for others; mode 4
            // charges 3/4 for chars from space to '^'; mode 5 adds 1 here because
            // isTrailingCharacter returns false for every char.
            if (isUpperOrDigit(c)) {
                charCounts[1] += 2.0f / 3.0f;
            } else if (isExtendedAscii(c)) {
                charCounts[1] += 8.0f / 3.0f;
            } else {
                charCounts[1] += 4.0f / 3.0f;
            }

            if (isLowerOrDigit(c)) {
                charCounts[2] += 2.0f / 3.0f;
            } else if (isExtendedAscii(c)) {
                charCounts[2] += 8.0f / 3.0f;
            } else {
                charCounts[2] += 4.0f / 3.0f;
            }

            if (isTextSafe(c)) {
                charCounts[3] += 2.0f / 3.0f;

            } else if (isExtendedAscii(c)) {
                charCounts[3] += 13.0f / 3.0f;
            } else {
                charCounts[3] += 10.0f / 3.0f;
            }

            if (isPrintableAscii(c)) {
                charCounts[4] += 3.0f / 4.0f;
            } else if (isExtendedAscii(c)) {
                charCounts[4] += 17.0f / 4.0f;
            } else {
                charCounts[4] += 13.0f / 4.0f;
            }

            if (isTrailingCharacter(c)) {
                charCounts[5] += 4.0f;
            } else {
                charCounts[5]++;
            }


            // From the fourth character on, a mode may be picked early: for "1234" from mode 0 the
            // rounded costs are 2, 4, 4, 4, 4, 6, and mode 0 is returned because it is strictly
            // cheapest.
            if (charsProcessed >= 4) {
                int[] intCharCounts = new int[6];
                byte[] mins = new byte[6];
                findMinimumCosts(charCounts, intCharCounts, Integer.MAX_VALUE, mins);
                int minCount = sumCounts(mins);

                if (intCharCounts[0] < intCharCounts[5] &&
                        intCharCounts[0] < intCharCounts[1] &&
                        intCharCounts[0] < intCharCounts[2] &&
                        intCharCounts[0] < intCharCounts[3] &&
                        intCharCounts[0] < intCharCounts[4]) {
                    return 0;
                }

                // Mode 5 is chosen when it beats mode 0, or when none of modes 1 to 4 shares the
                // minimum.
                if (intCharCounts[5] < intCharCounts[0] || (mins[1] + mins[2] + mins[3] + mins[4]) == 0) {
                    return 5;
                }

                if (minCount == 1 && mins[4] > 0) {
                    return 4;
                }

                if (minCount == 1 && mins[2] > 0) {
                    return 2;
                }

                if (minCount == 1 && mins[3] > 0) {
                    return 3;
                }

                // Mode 1 needs a margin of more than one codeword over modes 0, 5, 4 and 2; a tie
                // with mode 3 is settled by scanning ahead, where a separator met before any char
                // that fails isTextSafe gives 3 and anything else gives 1. If no rule fires, the
                // next character is read.
                if (intCharCounts[1] + 1 < intCharCounts[0]
                        && intCharCounts[1] + 1 < intCharCounts[5]
                        && intCharCounts[1] + 1 < intCharCounts[4]
                        && intCharCounts[1] + 1 < intCharCounts[2]) {
                    if (intCharCounts[1] < intCharCounts[3]) {
                        return 1;
                    }
                    if (intCharCounts[1] == intCharCounts[3]) {
                        for (int ii = startpos + charsProcessed + 1; ii < message.length(); ii++) {
                            if (isSpecialSeparator(message.charAt(ii))) {
                                return 3;
                            }
                            if (!isTextSafe(message.charAt(ii))) {
                                break;
                            }
                        }
                        return 1;
                    }

                }
            }

        }
    }

    /**
     * Rounds each cost up into intCharCounts and flags in mins every mode equal to the lowest
     * rounded cost, clearing the flags whenever a lower one appears; costs 2, 4, 4, 2, 4, 6 give
     * minimum 2 with mins 1, 0, 0, 1, 0, 0.
     */
    public static int findMinimumCosts(float[] charCounts, int[] intCharCounts, int min, byte[] mins) {
        Arrays.fill(mins, (byte) 0);
        for (int i = 0; i < 6; i++) {
            intCharCounts[i] = (int) Math.ceil(charCounts[i]);
            int current = intCharCounts[i];
            if (min > current) {
                min = current;
                Arrays.fill(mins, (byte) 0);
            }
            if (min == current) {
                mins[i]++;
            }
        }
        return min;
    }

    public static int sumCounts(byte[] mins) {
        int sum = 0;
        for (int ii = 0; ii < 6; ii++) {
            sum += mins[ii];
        }

        return sum;
    }

    /**
     * Counts consecutive digits starting at position, giving 0 when position is at or past the
     * end; for "12a" from 0 it returns 2.
     */
    public static int countDigits(CharSequence msg, int position) {
        int ii = position;
        int length = msg.length();
        int count = 0;

        if (ii < length) {
            char charAt = msg.charAt(ii);
            while (isDigit(charAt) && ii < length) {
                count++;
                ii++;
                if (ii < length) {
                    charAt = msg.charAt(ii);
                }
            }
        }
        return count;
    }

    /**
     * Always throws IllegalArgumentException; the char code is written in hex and padded to four
     * digits, so char 233 becomes 00e9.
     */
    public static void throwUnsupported(char c) {
        String hex = Integer.toHexString(c);
        String padding = "0000".substring(0, 4 - hex.length()) + hex;
        throw new IllegalArgumentException("" + c + "" + padding + "");
    }


    public static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    public static boolean isExtendedAscii(char c) {
        return c >= 128 && c <= 255;
    }

    public static boolean isUpperOrDigit(char c) {
        return c == ' ' || (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z');
    }

    public static boolean isPrintableAscii(char c) {
        return c >= ' ' && c <= '^';
    }

    public static boolean isLowerOrDigit(char c) {
        return c == ' ' || (c >= '0' && c <= '9') || (c >= 'a' && c <= 'z');
    }

    public static boolean isTrailingCharacter(char c) {
        return false;
    }

    public static boolean isSpecialSeparator(char c) {
        return c == 13 || c == '*' || c == 62;
    }
}
