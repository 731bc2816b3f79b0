/*
 * Computes Reed-Solomon check symbols over a GaloisField. Generator polynomials are cached by
 * degree, so each degree is built only once and reused by later encodes. encode writes the check
 * symbols into the tail of the caller's array in place.
 */
package com.obrito.plugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Reed-Solomon encoding.
 */
public final class ReedSolomonEncoder {
    public final GaloisField field;
    public final List<GfPolynomial> generators;

    /**
     * Each generator is the previous one multiplied by the degree-one polynomial [1, exp(d - 1 +
     * generatorBase)]. A request for degree 2 on a fresh cache builds degrees 1 and 2 in turn.
     */
    public final GfPolynomial getGenerator(int degree) {
        if (degree >= generators.size()) {
            GfPolynomial lastGenerator = generators.get(generators.size() - 1);
            for (int d = generators.size(); d <= degree; d++) {
                GfPolynomial nextGenerator = lastGenerator.multiply(
                        new GfPolynomial(field, new int[]{1, field.exp(d - 1 + field.getGeneratorBase())}));
                generators.add(nextGenerator);
                lastGenerator = nextGenerator;
            }
        }
        return generators.get(degree);
    }

    public ReedSolomonEncoder(GaloisField field) {
        this.field = field;
        this.generators = new ArrayList<>();
        generators.add(new GfPolynomial(field, new int[]{ 1 }));
    }

    /**
     * The first length minus ecBytes entries are the data, and the last ecBytes entries are
     * overwritten. The data is shifted by x^ecBytes and divided by the generator, and the
     * remainder becomes the check symbols. For example, with length 10 and ecBytes 4, a 3-term
     * remainder sets index 6 to 0 and fills indexes 7 to 9.
     */
    public void encode(int[] toEncode, int ecBytes) {
        if (ecBytes == 0) {
            throw new IllegalArgumentException("No error correction bytes");
        }
        int dataBytes = toEncode.length - ecBytes;
        if (dataBytes <= 0) {
            throw new IllegalArgumentException("No data bytes provided");
        }
        GfPolynomial generator = getGenerator(ecBytes);
        int[] infoCoefficients = new int[dataBytes];
        System.arraycopy(toEncode, 0, infoCoefficients, 0, dataBytes);
        GfPolynomial info = new GfPolynomial(field, infoCoefficients);
        info = info.multiplyByMonomial(ecBytes, 1);
        GfPolynomial remainder = info.divide(generator)[1];
        int[] coefficients = remainder.getCoefficients();
        int numZeroCoefficients = ecBytes - coefficients.length;
        for (int i = 0; i < numZeroCoefficients; i++) {
            toEncode[dataBytes + i] = 0;
        }
        System.arraycopy(coefficients, 0, toEncode, dataBytes + numZeroCoefficients, coefficients.length);
    }
}
