package com.obrito.plugin;

import java.util.Map;

/**
 * This object renders a Data Matrix code as a {@link BitMatrix}.
 */
public final class DataMatrixWriter implements ApiRequester {

	/**
	 * Encode the contents as a Data Matrix symbol.
	 * The symbol size does not depend on {@code width} and {@code height}. If a negative value
	 * is set to {@code width} or {@code height}, {@code IllegalArgumentException} is thrown.
	 */
	@Override
	public BitMatrix sendRequest(String contents,
			BarcodeFormat format,
			int localWidth,
			int localHeight,
			Map MapHints_Map) {
		// A null contents fails here with a NullPointerException before any other check.
		if (contents.isEmpty()) {
			throw new IllegalArgumentException("Found empty contents");
		}

		if (format != BarcodeFormat.DATA_MATRIX) {
			throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
		}

		// Zero is accepted and only negatives are rejected, since the symbol size comes from the
		// encoded length alone.
		if (localWidth < 0 || localHeight < 0) {
			throw new IllegalArgumentException("Requested dimensions are too small: " + localWidth +
					'x' + localHeight);
		}

		// With no shape hint, no symbol shape is forced.
		ForceMode symbolShape = ForceMode.FORCE_NONE;
		if (MapHints_Map != null) {
			ForceMode requestedShape = (ForceMode) MapHints_Map.get(EncodeHintType.DATA_MATRIX_SHAPE);
			if (requestedShape != null) {
				symbolShape = requestedShape;
			}

			NullAssertions.requireNull(MapHints_Map.get(EncodeHintType.MIN_SIZE));

			NullAssertions.requireNull(MapHints_Map.get(EncodeHintType.MAX_SIZE));
		}

		String formatted = EncodingModeSelector.encode(contents, symbolShape, null, null);
		// The smallest fitting symbol is chosen from the length of the encoded codeword string.
		SymbolInfo symbolInfo = SymbolInfo.lookup(formatted.length(),
				symbolShape,
				null,
				null,
				true);

		// 1. step: add the error correction codewords:
		String codewords = ErrorCorrectionEncoder.encodeCodewords(formatted, symbolInfo);

		// 2. step: place data codewords and error correction codewords:
		CodewordPlacement placement = new CodewordPlacement(codewords, symbolInfo.getCodeWidth(),
				symbolInfo.getCodeHeight());
		placement.place();

		// 3. step: low-level encoding:
		return encodeMatrix(placement, symbolInfo);
	}



	/**
	 * Builds the full symbol from the placed codewords, adding the edges of every data region.
	 *
	 * @param placement the placed data and error correction codewords
	 * @param symbolInfo info about the symbol layout and encoding
	 * @return bit matrix of the whole symbol
	 */
	public static BitMatrix encodeMatrix(CodewordPlacement placement, SymbolInfo symbolInfo) {
		int symbolWidth = symbolInfo.getCodeWidth();
		int symbolHeight = symbolInfo.getCodeHeight();

		// getMatrixWidth must equal the code width plus two columns per data region, because each
		// row loop below writes exactly that many cells. Example: code width 16 with region width
		// 8 gives 16 + 2*2 = 20 columns. Height follows the same rule.
		ByteMatrix matrix = new ByteMatrix(symbolInfo.getMatrixWidth(), symbolInfo.getMatrixHeight());

		int matrixY = 0;

		for (int y = 0; y < symbolHeight; y++) {
			// Fill the top edge with alternate 0 / 1
			int matrixX;
			if ((y % symbolInfo.dataRegionHeight) == 0) {
				matrixX = 0;
				for	(int x = 0; x < symbolInfo.getMatrixWidth(); x++) {
					// Column parity starts dark at column 0 and runs across the full matrix width,
					// spanning every region in the row.
					matrix.setBit(matrixX, matrixY, (x % 2) == 0);
					matrixX++;
				}
				matrixY++;
			}
			matrixX = 0;
			for (int x = 0; x < symbolWidth; x++) {
				// Fill the left edge with full 1
				if ((x % symbolInfo.dataRegionWidth) == 0) {
					matrix.setBit(matrixX, matrixY, true);
					matrixX++;
				}
				matrix.setBit(matrixX, matrixY, placement.getBit(x, y));
				matrixX++;
				// Fill the right edge with alternate 0 / 1
				if ((x % symbolInfo.dataRegionWidth) == (symbolInfo.dataRegionWidth - 1)) {
					// Alternates by the data row y, not by matrixY, so the pattern stays aligned
					// inside each region.
					matrix.setBit(matrixX, matrixY, (y % 2) == 0);
					matrixX++;
				}
			}
			matrixY++;
			// Fill the bottom edge with full 1
			if ((y % symbolInfo.dataRegionHeight) == (symbolInfo.dataRegionHeight - 1)) {
				matrixX = 0;
				for (int x = 0; x < symbolInfo.getMatrixWidth(); x++) {
					matrix.setBit(matrixX, matrixY, true);
					matrixX++;
				}
				matrixY++;
			}
		}

		return toBarcode(matrix);
	}

    /**
     * Converts a {@link ByteMatrix} to a {@link BitMatrix}, setting every cell whose value is 1.
     *
     * @param bits the input matrix
     * @return the resulting bit matrix
     */
    public static BitMatrix toBarcode(ByteMatrix bits) {
        int width = bits.getWidth();
        int height = bits.getHeight();
        BitMatrix barcode = new BitMatrix(width, height);
        // Only cells equal to 1 are set, so any other byte value ends up light.
        barcode.clear();
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (bits.get(x, y) == 1) {
                    barcode.set(x, y);
                }
            }
        }
        return barcode;
    }
}
