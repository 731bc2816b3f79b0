/*
 * Holds fixed bar-width tables for a barcode writer: three guard patterns, ten four-element digit
 * patterns, and a twenty-entry table whose last ten entries are the first ten reversed.
 */
package com.obrito.plugin;

public abstract class DigitPatternTable extends BarcodeWriterBase {
    public static final int[] guardPattern = { 1, 1, 1 };
    public static final int[] middleGuardPattern = { 1, 1, 1, 1, 1 };
    public static final int[] endGuardPattern = { 1, 1, 1, 1, 1, 1 };

    public static final int[][] digitPatterns = new int[][]{
            { 3, 2, 1, 1 },
            { 2, 2, 2, 1 },
            { 2, 1, 2, 2 },
            { 1, 4, 1, 1 },
            { 1, 1, 3, 2 },
            { 1, 2, 3, 1 },
            { 1, 1, 1, 4 },
            { 1, 3, 1, 2 },
            { 1, 2, 1, 3 },
            { 3, 1, 1, 2 }
    };

    public static final int[][] mirroredDigitPatterns = new int[20][];

    static {
        System.arraycopy(digitPatterns, 0, mirroredDigitPatterns, 0, 10);
        // Entry i, for i from 10 to 19, is digitPatterns[i - 10] reversed; for example {3, 2, 1,
        // 1} at index 0 becomes {1, 1, 2, 3} at index 10. The first ten entries are the same
        // arrays as in digitPatterns.
        for (int i = 10; i < 20;i++){
            // reverse
            int[] base = digitPatterns[i - 10];
            int[] reverse = new int[base.length];
            for (int j = 0; j < base.length; j++) {
                reverse[j] = base[base.length - j - 1];
            }
            mirroredDigitPatterns[i] = reverse;
        }
    }

    @Override
    public int getDefaultMargin() {
        // Returns 3, the length of the guard pattern.
        return DigitPatternTable.guardPattern.length;
    }
}
