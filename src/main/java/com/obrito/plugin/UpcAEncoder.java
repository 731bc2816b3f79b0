/*
 * Encodes UPC-A barcodes by turning the digits into EAN-13 content, a leading 0 followed by the 12
 * UPC digits, and passing them to the zxing EAN-13 writer.
 */
package com.obrito.plugin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import java.util.Map;

public final class UpcAEncoder implements ApiRequester {

    public final EAN13Writer ean13Writer = new EAN13Writer();

    /**
     * @throws IllegalArgumentException if the format is not UPC-A or the contents have the wrong length
     */
    @Override
    public BitMatrix sendRequest(String contents, BarcodeFormat format, int width, int height, Map hints) {
        if (format != BarcodeFormat.UPC_A) {
            throw new IllegalArgumentException(
                    "Can only encode UPC-A, but got " + format);
        }
        return ean13Writer.encode(toEan13Content(contents), BarcodeFormat.EAN_13, width, height, hints);
    }

    public static String toEan13Content(String content) {
        int length = content.length();
        switch (length) {
            case 11:
                // No check digit present, calculate it and add it
                int sum = 0;
                // Positions 0, 2, 4 and so on weigh 3 and the rest weigh 1; for 03600029145 the
                // sum is 42 + 16 = 58, and (1000 - 58) % 10 gives check digit 2.
                for (int i = 0; i < 11; i++) {
                    int digit = content.charAt(i) - '0';
                    sum += (i % 2 == 0) ? digit * 3 : digit;
                }
                // The sum is at most 207, so 1000 - sum stays positive and the modulo yields a
                // single digit.
                content += (1000 - sum) % 10;
                break;
            case 12:
                // Twelve digits are taken as already carrying a check digit, which is not
                // recomputed here.
                break;
            default:
                throw new IllegalArgumentException("Requested contents should be 11 or 12 digits " +
                        "long, but got " + length);
        }
        return '0' + content;
    }

}
