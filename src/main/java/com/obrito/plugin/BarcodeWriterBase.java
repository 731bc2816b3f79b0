/*
 * Turns a string into a one-row barcode image: sendRequest checks its input, picks a margin, gets
 * one boolean per module from the subclass's encodeBits, and hands them to renderMatrix.
 * renderMatrix scales every module by the same whole-number factor and centres the pattern across
 * the output width. appendRuns is a helper that encoders can use to fill that boolean array.
 */
package com.obrito.plugin;

import java.util.Map;

public abstract class BarcodeWriterBase implements ApiRequester {
    @Override
    public z2 sendRequest(String contents, e2 format, int width, int height,
                          Map hints) {
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Negative size is not allowed. Input: " + width + "x" + height);
        }

        int margin = getDefaultMargin();
        // A margin hint replaces the default of 10. Its value is read through toString and
        // Integer.parseInt, so a non-numeric hint throws NumberFormatException.
        if (hints != null && hints.containsKey(b8.MARGIN)) {
            margin = Integer.parseInt(hints.get(b8.MARGIN).toString());
        }

        boolean[] code = encodeBits(contents);
        return renderMatrix(code, width, height, margin);
    }

    public abstract boolean[] encodeBits(String contents);

    /**
     * Writes alternating runs from pos onward and returns the count written; for example, pattern
     * {1,2} with startColor true at pos 0 sets cell 0 true and cells 1..2 false, then returns 3.
     * Callers advance their own position by the result and must leave room in target.
     */
    public static int appendRuns(boolean[] target, int pos, int[] pattern, boolean startColor) {
        int numAdded = 0;
        boolean color = startColor;
        for (int len : pattern) {
            for (int j = 0; j < len; j++) {
                target[pos] = color;
                pos++;
            }
            numAdded += len;
            color = !color; // flip color after each segment
        }
        return numAdded;
    }

    public static z2 renderMatrix(boolean[] input, int width, int height, int quietZone) {
        int inputWidth = input.length;
        // Add quiet zone on both sides.
        int fullWidth = inputWidth + quietZone;
        int outputWidth = Math.max(width, fullWidth);
        int outputHeight = Math.max(1, height);

        // Example: 95 modules, margin 10 and width 300 give fullWidth 105, multiple 2 and
        // leftPadding (300-190)/2 = 55. With width 0 the output is 105 wide, with multiple 1 and
        // padding 5.
        int multiple = outputWidth / fullWidth;
        int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;

        z2 output = new z2(outputWidth, outputHeight);

        int outputX = leftPadding;
        for (int inputX = 0; inputX < inputWidth; inputX++, outputX += multiple) {
            if (input[inputX]) {
                output.a(outputX, 0, multiple, outputHeight);
            }
        }
        return output;
    }

    public int getDefaultMargin() {
        return 10;
    }
}
