package com.obrito.plugin;

import java.util.Map;

public interface ApiRequester
{
	/**
	 * Builds a BitMatrix of the given format and size from contents. Failures are reported as
	 * WriterException.
	 */
	BitMatrix sendRequest( String contents, BarcodeFormat barcodeFormat, int width, int height, Map hints) throws WriterException;
}
