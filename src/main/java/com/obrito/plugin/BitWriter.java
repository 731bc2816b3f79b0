/*
 * Stores bits as one byte each, 0 or 1, in an array sized by maxBits; appendBits writes from a
 * running cursor, and repeatEach widens every entry.
 */
package com.obrito.plugin;

public final class BitWriter {

  public final byte[] bytes;
  public int position;

  public BitWriter(int maxBits) {
    bytes = new byte[maxBits];
    position = 0;
  }

  public void setBit(int n, boolean value) {
    bytes[n] = (byte) (value ? 1 : 0);
  }

  public void appendBits(boolean value, int count) {
    for (int n = 0; n < count; n++) {
      setBit(position++, value);
    }
  }

  /**
   * Each entry is repeated sequence times in order: {1,0} with sequence 3 gives {1,1,1,0,0,0}.
   */
  public byte[] repeatEach(int sequence) {
    int updateBuffer = bytes.length * sequence;
    byte[] buffer = new byte[updateBuffer];
    for (int n = 0; n < updateBuffer; n++) {
      int j = n / sequence;
      buffer[n] = bytes[j];
    }
    return buffer;
  }
}
