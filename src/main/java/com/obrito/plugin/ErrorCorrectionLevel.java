package com.obrito.plugin;

/**
 * <p>
 * The four error correction levels of a QR code, each with its binary value.
 * </p>
 */
public enum ErrorCorrectionLevel {

  /**
   * Look a level up from its bits with FOR_BITS, not ordinal(). For example, L has bits 1 but
   * ordinal 0.
   */
  L(0x01),
  M(0x00),
  Q(0x03),
  H(0x02);


  // The binary values are not in declaration order.
  public final int bits;

  // Levels indexed by their binary value.
  public static final ErrorCorrectionLevel[] FOR_BITS = {M, L, H, Q};


  ErrorCorrectionLevel(int bits) {
    this.bits = bits;
  }


  /**
   *
   * @return an int with a binary value indicating the error correction level.
   */
  public int getBits() {
    return bits;
  }

  // method creates a new array and populates it with the array of enums and returns it
  public static ErrorCorrectionLevel[] valuesCopy() {
    ErrorCorrectionLevel[] values = new ErrorCorrectionLevel[4];
    values[0] = L;
    values[1] = M;
    values[2] = Q;
    values[3] = H;
    return values;
  }
}
