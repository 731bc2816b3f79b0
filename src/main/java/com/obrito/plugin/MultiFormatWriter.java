/*
 * Selects a barcode writer for the requested format and returns the BitMatrix it produces. ZXing
 * writers handle EAN-13, Code 128, Code 39, ITF and Data Matrix, while QR code, UPC-A and PDF417
 * use classes from this package. The single-type import of ZXing's DataMatrixWriter takes
 * precedence over this package's class of the same name. encode is a shortcut that passes null
 * hints.
 */
package com.obrito.plugin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.ITFWriter;

import java.util.Map;

/**
 * Creates the writer for the requested format and passes the contents to it.
 */
public class MultiFormatWriter implements ApiRequester {

    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height)
            throws WriterException {
        return sendRequest(contents, format, width, height, null);
    }

    @Override
    public BitMatrix sendRequest(String contents,
                                 BarcodeFormat format,
                                 int width,
                                 int height,
                                 Map hints_Map) throws WriterException {
        // A format outside the eight listed cases is rejected with IllegalArgumentException before
        // any writer is created. Width, height and hints are passed on unchanged, so checking them
        // is left to the chosen writer.
        Writer writer;
        switch (format) {
            case EAN_13:
                writer = new EAN13Writer();
                break;
            case QR_CODE:
                writer = new QrCodeWriter();
                break;
            case CODE_128:
                writer = new Code128Writer();
                break;
            case CODE_39:
                writer = new Code39Writer();
                break;
            case UPC_A:
                writer = new UpcAEncoder();
                break;
            case ITF:
                writer = new ITFWriter();
                break;
            case PDF_417:
                writer = new Pdf417Writer();
                break;
            case DATA_MATRIX:
                writer = new DataMatrixWriter();
                break;
            default:
                throw new IllegalArgumentException(
                        "No encoder available for format " + format);
        }
        return writer.encode(contents, format, width,
                            height, hints_Map);
    }
}
