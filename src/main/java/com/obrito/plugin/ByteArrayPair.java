package com.obrito.plugin;

/**
 * Holds a key and an IV.
 */
public final class ByteArrayPair {
  public final byte[] key;
  public final byte[] iv;

  /**
   * Arrays are kept by reference, so later changes to them show through the getters.
   */
  public ByteArrayPair(byte[] key, byte[] iv) {
    this.key = key;
    this.iv = iv;
  }

  /**
   * Gets the key
   * @return the key
   */
  public byte[] getKey() {
    return key;
  }

  /**
   * Gets the IV
   * @return the IV
   */
  public byte[] getIv() {
    return iv;
  }
}
