/*
 * Adapts one five-argument encoding method to the ZXing Writer interface, so an implementation
 * supplies only sendRequest and both encode overloads forward to it.
 */
package com.obrito.plugin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Map;

public interface ApiRequester extends Writer
{
	BitMatrix sendRequest( String contents, BarcodeFormat barcodeFormat, int width, int height, Map hints) throws WriterException;

	/** As a Writer (MultiFormatWriter holds its own writers and the library's alike). */
	@Override
	default BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
		// The overload without hints passes null for them.
		return sendRequest(contents, format, width, height, null);
	}

	@Override
	default BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {
		// Hints are forwarded unchanged.
		return sendRequest(contents, format, width, height, hints);
	}
}
