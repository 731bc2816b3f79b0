package com.obrito.plugin;

/**
 * Utility class to compute QR-code penalty scores for a {@link ByteMatrix}.
 */
public abstract class QrPenaltyScorer {

    /**
     * Computes the run penalty of the given matrix, scanning both rows and columns.
     *
     * @param matrix an initialized {@link ByteMatrix}
     * @return the run penalty score
     */
    public static int totalPenalty(ByteMatrix matrix) {
        // Only the run penalty is summed here, rows first and then columns; the block, finder and
        // balance penalties are not added.
        return runPenalty(matrix, true) + runPenalty(matrix, false);
    }

    /**
     * Computes the penalty of every possible run of the same color
     * (horizontally and vertically) of at least 5 dots.<br />
     *
     * @param matrix an initialized {@link ByteMatrix}
     * @param horizontal <code>true</code> for horizontal scanning, otherwise vertical
     * @return the penalty score based on the runs found by scanning the matrix,
     *         by rows (horizontal) or columns (vertical)
     */
    public static int runPenalty(ByteMatrix matrix, boolean horizontal) {
        int stripeCount = horizontal ? matrix.getHeight() : matrix.getWidth();
        int stripeLength = horizontal ? matrix.getWidth() : matrix.getHeight();
        byte[][] data = matrix.getData();
        int score = 0;
        for (int stripe = 0; stripe < stripeCount; stripe++) {
            // -1 makes the first sample start a new run. If that sample is itself -1, the
            // increment from 0 still gives a length of 1.
            byte value = -1;
            int runLength = 0;
            for (int pos = 0; pos < stripeLength; pos++) {
                byte sample = horizontal ? data[stripe][pos] : data[pos][stripe];
                if (sample == value) {
                    ++runLength;
                } else {
                    if (runLength >= 5) {
                        // A run of 5 scores 3, and each extra module adds 1, so a run of 7 scores
                        // 5.
                        score += runLength - 2;
                    }
                    runLength = 1;
                    value = sample;
                }
            }
            // A run that reaches the end of the stripe has no following colour change, so it is
            // scored here.
            if (runLength >= 5) {
                score += runLength - 2;
            }
        }
        return score;
    }

    /**
     * Computes the block penalty: 3 every 2 by 2 block of the same color.
     *
     * @param matrix an initialized {@link ByteMatrix}
     * @return the penalty score
     */
    public static int blockPenalty(ByteMatrix matrix) {
        byte[][] data = matrix.getData();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int score = 0;
        // Both loops stop one short so the x + 1 and y + 1 reads stay in bounds. Overlapping
        // blocks count separately: a uniform 3x3 area holds 4 blocks and scores 12.
        for (int y = 0; y < height - 1; y++) {
            for (int x = 0; x < width - 1; x++) {
                byte topLeft = data[y][x];
                if (topLeft == data[y][x + 1]
                        && topLeft == data[y + 1][x]
                        && topLeft == data[y + 1][x + 1]) {
                    score++;
                }
            }
        }
        return score * 3;
    }

    /**
     * Computes the finder-pattern penalty: 40 every time the finder
     * pattern 1:1:3:1:1 is found in the rows or columns, preceded or followed
     * by 4 clear modules.
     *
     * @param matrix an initialized {@link ByteMatrix}
     * @return the penalty score
     */
    public static int finderPatternPenalty(ByteMatrix matrix) {
        byte[][] data = matrix.getData();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int score = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                byte[] row = data[y];
                // x + 6 < width guards the seven reads of the pattern 1011101. The clear-range
                // check is clipped to the row, so at x = 0 the range [-4, 0) is empty and counts
                // as clear.
                if (x + 6 < width && row[x] == 1 && row[x + 1] == 0
                        && row[x + 2] == 1 && row[x + 3] == 1
                        && row[x + 4] == 1 && row[x + 5] == 0
                        && row[x + 6] == 1
                        && (isRangeClear(row, x - 4, x) || isRangeClear(row, x + 7, x + 11))) {
                    score++;
                }
                // This is the same test down column x, guarded by y + 6 < height.
                if (y + 6 < height && data[y][x] == 1 && data[y + 1][x] == 0
                        && data[y + 2][x] == 1 && data[y + 3][x] == 1
                        && data[y + 4][x] == 1 && data[y + 5][x] == 0
                        && data[y + 6][x] == 1
                        && (isColumnRangeClear(data, x, y - 4, y) || isColumnRangeClear(data, x, y + 7, y + 11))) {
                    score++;
                }
            }
        }
        return score * 40;
    }

    /**
     * Computes the dark/light module balance penalty: 10 points for every
     * full 5% that the ratio of dark modules is away from 50%.
     *
     * @param matrix an initialized {@link ByteMatrix}
     * @return the penalty score
     */
    public static int balancePenalty(ByteMatrix matrix) {
        byte[][] data = matrix.getData();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int darkCount = 0;
        for (int i = 0; i < height; i++) {
            byte[] row = data[i];
            for (int j = 0; j < width; j++) {
                if (row[j] == 1) {
                    ++darkCount;
                }
            }
        }
        int modulesCount = matrix.getHeight() * matrix.getWidth();
        // Integer division rounds down to whole 5% steps. For 21x21 = 441 modules with 265 dark:
        // |530 - 441| * 10 / 441 = 2, giving 20. A 0x0 matrix throws ArithmeticException here.
        return Math.abs(darkCount * 2 - modulesCount) * 10 / modulesCount * 10;
    }

    /**
     * Determines whether every module in the range <code>[start, end)</code> is clear (<code>0</code>).
     */
    public static boolean isRangeClear(byte[] row, int start, int end) {
        // The range is clipped to [0, row.length), so a range lying wholly outside the row counts
        // as clear.
        for (int i = Math.max(start, 0), l = Math.min(end, row.length); i < l; ++i) {
            if (row[i] == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Determines whether every module in the range <code>[start, end)</code> is clear (<code>0</code>).
     */
    public static boolean isColumnRangeClear(byte[][] data, int x, int start, int end) {
        // The range is clipped to the row count, data.length. x must be a valid column in every
        // row read.
        for (int i = Math.max(start, 0), l = Math.min(end, data.length); i < l; ++i) {
            if (data[i][x] == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Determines whether the mask condition of the given masking pattern
     * evaluates to <code>0</code> at the given module.
     *
     * @param maskPattern the masking pattern 0~7
     * @param x the x coordinate to test.
     * @param y the y coordinate to test.
     * @return <code>true</code> when the mask condition is <code>0</code>, otherwise <code>false</code>.
     * @throws IllegalArgumentException if maskPattern is not 0-7.
     */
    public static boolean isMaskBitClear(int maskPattern, int x, int y) {
        int reminder;
        switch (maskPattern) {
            case 0:
                reminder = (y + x) & 0x1;
                break;
            case 1:
                reminder = y & 0x1;
                break;
            case 2:
                reminder = x % 3;
                break;
            case 3:
                reminder = (y + x) % 3;
                break;
            case 4:
                reminder = (y / 2 + x / 3) & 0x1;
                break;
            case 5:
                int temp = y * x;
                // The two terms are added, not reduced, so the result is 0 only when the product
                // is divisible by both 2 and 3.
                reminder = (temp & 0x1) + temp % 3;
                break;
            case 6:
                temp = y * x;
                reminder = (temp & 0x1) + temp % 3;
                // Only the parity of the sum is kept. A product of 2 gives 0 + 2, which masks to
                // 0; a product of 3 gives 1 + 0, which masks to 1.
                reminder = reminder & 0x1;
                break;
            case 7:
                temp = y * x;
                reminder = (temp % 3 + ((y + x) & 0x1)) & 0x1;
                break;
            default:
                throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
        }
        return reminder == 0;
    }
}
