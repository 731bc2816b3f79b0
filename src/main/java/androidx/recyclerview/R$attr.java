/*
 * One public, non-final static int field for other code to read.
 */
package androidx.recyclerview;

public final class R$attr {
  public static int recyclerViewStyle = 2130969648;
}
