/*
 * One public, non-final static int field for other code to read.
 */
package androidx.drawerlayout;

public final class R$attr {
  public static int drawerLayoutStyle = 2130969047;
}
