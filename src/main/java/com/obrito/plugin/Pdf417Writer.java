/*
 * Turns a string into a PDF417 BitMatrix. sendRequest checks the format and reads any hints into
 * the encoder and into the margin and error-correction values. encodeToMatrix then generates the
 * barcode, rotates it to match the requested orientation and scales it by the largest whole factor
 * that fits. buildMatrix copies the chosen byte grid into a BitMatrix with a blank margin.
 */
package com.obrito.plugin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.PDF417;

import java.nio.charset.Charset;
import java.util.Map;

public final class Pdf417Writer implements ApiRequester {

    /**
     * Encode the contents following specified format.
     * {@code width} and {@code height} are required size. This method may return bigger size
     * {@code BitMatrix} when specified size is too small. The user can set both {@code width} and {@code height}
     * to zero to get minimum size barcode.
     */
    @Override
    public BitMatrix sendRequest(String contents,
                                 BarcodeFormat format,
                                 int width,
                                 int height,
                                 Map map) throws WriterException {

        if (format != BarcodeFormat.PDF_417) {
            throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
        }

        PDF417 encoder = new PDF417();

        // Defaults used when no hint is given: no margin and error-correction level 2.
        int margin = 0;

        int errorCorrectionLevel = 2;

        if (map != null) {
            if (map.containsKey(EncodeHintType.PDF417_COMPACT)) {
                // Hint values are read through toString, so strings and boxed values are both
                // accepted; an unparsable number, an unknown compaction name or an unknown charset
                // throws from its parse call.
                encoder.setCompact(Boolean.valueOf(map.get(EncodeHintType.PDF417_COMPACT).toString()));
            }
            if (map.containsKey(EncodeHintType.PDF417_COMPACTION)) {
                encoder.setCompaction(Compaction.valueOf(map.get(EncodeHintType.PDF417_COMPACTION).toString()));
            }
            if (map.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
                // Dimension hints are unsupported; this path always throws.
                NullAssertions.requireNull(map.get(EncodeHintType.PDF417_DIMENSIONS));
                throw null;
            }
            if (map.containsKey(EncodeHintType.MARGIN)) {
                margin = Integer.parseInt(map.get(EncodeHintType.MARGIN).toString());
            }
            if (map.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                errorCorrectionLevel = Integer.parseInt(map.get(EncodeHintType.ERROR_CORRECTION).toString());
            }
            if (map.containsKey(EncodeHintType.CHARACTER_SET)) {
                Charset encoding = Charset.forName(map.get(EncodeHintType.CHARACTER_SET).toString());
                encoder.setEncoding(encoding);
            }
        }

        return encodeToMatrix(encoder, contents, errorCorrectionLevel, width, height, margin);
    }

    public static BitMatrix encodeToMatrix(PDF417 encoder,
                                           String contents,
                                           int errorCorrectionLevel,
                                           int width,
                                           int height,
                                           int margin) throws WriterException {
        encoder.generateBarcodeLogic(contents, errorCorrectionLevel);

        byte[][] originalScale = encoder.getBarcodeMatrix().getScaledMatrix(

                ERROR_CORRECTION_MOD_HEIGHT_VALUE,
                BAR_CODE_MODULE_SIZE_WIDTH);

        boolean rotated = false;
        // Rotates when the requested shape and the barcode's shape disagree, for example a request
        // 100 wide and 400 tall for a barcode that is wider than tall; rows are the first array
        // index and columns the second.
        if ((height > width) ^ (originalScale[0].length < originalScale.length)) {
            originalScale = rotateMatrix(originalScale);
            rotated = true;
        }

        // Integer division: a 102-column barcode in a 400-pixel width gives 3, and a target
        // smaller than the barcode, including 0, gives 0.
        int scaleX = width / originalScale[0].length;
        int scaleY = height / originalScale.length;
        // The smaller factor is taken so the result fits both dimensions; 20 rows by 102 columns
        // into 400 by 100 gives min(3, 5) = 3.
        int scale = scaleX < scaleY ? scaleX : scaleY;

        // At a factor of 1 or less the unscaled grid is used, which may exceed the requested size.
        if (scale > 1) {
            byte[][] scaledMatrix =
                    encoder.getBarcodeMatrix().getScaledMatrix(scale, scale * BAR_CODE_MODULE_SIZE_WIDTH);
            if (rotated) {
                scaledMatrix = rotateMatrix(scaledMatrix);
            }
            return buildMatrix(scaledMatrix, margin);
        }
        return buildMatrix(originalScale, margin);

    }

    /**
     * @param input               byte[][] of original scale
     * @param margin         border width in pixels
     * @return BitMatrix
     */
    public static BitMatrix buildMatrix(byte[][] input,
                                        final int margin) {
        // The margin is added on every side, so a 20-row by 102-column grid with margin 2 gives a
        // matrix 106 wide and 24 tall.
        int matrixWidth = input[0].length + margin * 2;
        int matrixHeight = input.length + margin * 2;
        BitMatrix output = new BitMatrix(matrixWidth, matrixHeight);

        output.clear();
        // Rows are written from the bottom up, so input row 0 lands on the lowest row inside the
        // margin.
        for (int row = 0, inputHeight = input.length, y = output.getHeight() - margin - 1; row <
                inputHeight; row++, y--) {
            for (int col = 0, inputWidth = input[0].length; col < inputWidth; col++) {
                // Only cells equal to 1 are set; any other value stays clear.
                if (input[row][col] == 1) {
                    output.set(col + margin, y);
                }
            }
        }
        return output;
    }

    public static byte[][] rotateMatrix(byte[][] matrix) {
        // The result has the source's width as its row count and the source's height as its column
        // count.
        byte[][] rotatedMatrix = new byte[matrix[0].length][matrix.length];
        for (int i = 0; i < matrix.length; i++) {
            int n = matrix.length - i - 1;
            for (int j = 0; j < matrix[0].length; j++) {
                // Cell (i, j) moves to (j, rows - 1 - i), a quarter turn clockwise, so the first
                // input row becomes the last column.
                rotatedMatrix[j][n] = matrix[i][j];
            }
        }
        return rotatedMatrix;
    }

    private static final int ERROR_CORRECTION_MOD_HEIGHT_VALUE = 1;
    private static final int BAR_CODE_MODULE_SIZE_WIDTH = 6;
}
