package com.obrito.plugin;

/**
 * Polynomial over GaloisField with the highest-degree coefficient first. The zero polynomial is
 * the single coefficient {0}.
 */
public final class GfPolynomial {

  public final GaloisField field;
  public final int[] coefficients;

  /**
   * @param field the {@link GaloisField} instance representing the field to use
   * to perform computations
   * @param coefficients coefficients as ints representing elements of GF(size), arranged
   * from most significant (highest-power term) coefficient to least significant
   * @throws IllegalArgumentException if coefficients is empty
   */
  public GfPolynomial(GaloisField field, int[] coefficients) {
    if (coefficients.length == 0) {
      throw new IllegalArgumentException();
    }
    this.field = field;
    int coefficientsLength = coefficients.length;
    if (coefficientsLength > 1 && coefficients[0] == 0) {
      // Leading term must be non-zero for anything except the constant polynomial "0"
      int firstNonZero = 1;
      while (firstNonZero < coefficientsLength && coefficients[firstNonZero] == 0) {
        firstNonZero++;
      }
      if (firstNonZero == coefficientsLength) {
        this.coefficients = new int[]{0};
      } else {
        this.coefficients = new int[coefficientsLength - firstNonZero];
        System.arraycopy(coefficients,
            firstNonZero,
            this.coefficients,
            0,
            this.coefficients.length);
      }
    } else {
      // The caller's array is kept without copying, so changing it later changes this polynomial.
      this.coefficients = coefficients;
    }
  }

  public int[] getCoefficients() {
    return coefficients;
  }

  /**
   * @return degree of this polynomial
   */
  public int getDegree() {
    // Relies on the constructor having removed leading zeros.
    return coefficients.length - 1;
  }

  /**
   * @return true iff this polynomial is the monomial "0"
   */
  public boolean isZero() {
    // Valid only because leading zeros are stripped, so only the zero polynomial starts with 0.
    return coefficients[0] == 0;
  }

  /**
   * @param degree degree of term sought
   * @return coefficient of x^degree term in this polynomial
   */
  public int getCoefficient(int degree) {
    // Counts from the end of the array: for {3,0,5}, degree 0 gives 5 and degree 2 gives 3.
    return coefficients[coefficients.length - 1 - degree];
  }

  /**
   * @return a readable form of this polynomial, with coefficients written as powers of a
   */
  @Override
  public String toString() {
      StringBuilder result = new StringBuilder(8 * getDegree());
      for (int degree = getDegree(); degree >= 0; degree--) {
          int coefficient = getCoefficient(degree);
          if (coefficient != 0) {
              if (coefficient < 0) {
                  result.append(" - ");
                  coefficient = -coefficient;
              } else {
                  if (result.length() > 0) {
                      result.append(" + ");
                  }
              }
              // A coefficient of 1 is omitted on non-constant terms, as in "x^2 + a^3".
              if (degree == 0 || coefficient != 1) {
                  int alphaPower = field.log(coefficient);
                  if (alphaPower == 0) {
                      result.append('1');
                  } else if (alphaPower == 1) {
                      result.append('a');
                  } else {
                      result.append("a^");
                      result.append(alphaPower);
                  }
              }
              if (degree != 0) {
                  if (degree == 1) {
                      result.append('x');
                  } else {
                      result.append("x^");
                      result.append(degree);
                  }
              }
          }
      }
      return result.toString();
  }

  /**
   * Adds two polynomials over the same field.
   *
   * @param other is the polynomial object to add to this object.
   */
  public GfPolynomial add(GfPolynomial other) {

    if (!field.equals(other.field)) {
      throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
    }

    if (this.isZero()) {
      return other;
    }

    if (other.isZero()) {
      return this;
    }

    int[] smallerCoefficients;
    int[] largerCoefficients;

    // smallerCoefficients is never longer than largerCoefficients.
    //
    if (this.coefficients.length > other.coefficients.length) {
      largerCoefficients = this.coefficients;
      smallerCoefficients = other.coefficients;
    } else {
      largerCoefficients  = other.coefficients;
      smallerCoefficients = this.coefficients;
    }

    // Result array, as long as the longer input.
    int[] sumDiff = new int[largerCoefficients.length];
    // For lengths 5 and 3, the first 2 terms are copied and the last 3 are added pairwise.
    int lengthDiff = largerCoefficients.length - smallerCoefficients.length;

    // Copy the high-order terms that only the longer polynomial has.
    System.arraycopy(largerCoefficients, 0, sumDiff, 0, lengthDiff);

    for (int index = lengthDiff; index < largerCoefficients.length; index++) {
      sumDiff[index] = GaloisField.add(smallerCoefficients[index - lengthDiff], largerCoefficients[index]);
    }

  // The constructor strips any leading zeros left where terms cancel.
  return new GfPolynomial(field, sumDiff);
  }

  public GfPolynomial multiply(GfPolynomial other) {
    if (!field.equals(other.field)) {
      throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
    }
    if (this.isZero() || other.isZero()) {
      return field.getZero();
    }
    int[] aCoefficients = this.coefficients;
    int aLength = aCoefficients.length;
    int[] bCoefficients = other.coefficients;
    int bLength = bCoefficients.length;
    // Lengths a and b give a+b-1 coefficients, so a degree-2 polynomial times a degree-3 one has
    // degree 5 and six coefficients.
    int[] product = new int[aLength + bLength - 1];
    for (int i = 0; i < aLength; i++) {
      int aCoeff = aCoefficients[i];
      for (int j = 0; j < bLength; j++) {
        product[i + j] = GaloisField.add(product[i + j],
            field.multiply(aCoeff, bCoefficients[j]));
      }
    }
    return new GfPolynomial(field, product);
  }

    /**
     * Long division returning {quotient, remainder}. The remainder ends with lower degree than the
     * divisor or is zero.
     */
    public GfPolynomial[] divide(GfPolynomial other) {
    if (!field.equals(other.field)) {
      throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
    }
    if (other.isZero()) {
      throw new IllegalArgumentException("Divide by 0");
    }

    GfPolynomial quotient = field.getZero();
    GfPolynomial remainder = this;

    int denominatorLeadingTerm = other.getCoefficient(other.getDegree());
    int inverseDenominatorLeadingTerm = field.inverse(denominatorLeadingTerm);

    // Each pass targets the remainder's current leading term.
    while (remainder.getDegree() >= other.getDegree() && !remainder.isZero()) {
      int degreeDifference = remainder.getDegree() - other.getDegree();
      int scale = field.multiply(remainder.getCoefficient(remainder.getDegree()), inverseDenominatorLeadingTerm);
      GfPolynomial term = other.multiplyByMonomial(degreeDifference, scale);
      GfPolynomial iterationQuotient = field.buildMonomial(degreeDifference, scale);
      quotient = quotient.add(iterationQuotient);
      remainder = remainder.add(term);
    }

    return new GfPolynomial[]{ quotient, remainder };
  }

  /**
   * Multiplies by coefficient·x^degree. The shift appends degree zeros at the low end, so {1,2}
   * with degree 2 gives {c,2c,0,0}.
   */
  public GfPolynomial multiplyByMonomial(int degree, int coefficient) {
    if (degree < 0) {
      throw new IllegalArgumentException();
    }
    if (coefficient == 0) {
      return field.getZero();
    }
    int size = this.coefficients.length;
    int[] product = new int[size + degree];
    for (int i = 0; i < size; i++) {
      product[i] = field.multiply(this.coefficients[i], coefficient);
    }
    return new GfPolynomial(field, product);
  }

}
