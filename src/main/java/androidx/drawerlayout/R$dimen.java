/*
 * One public, non-final static int field that other code reads.
 */
package androidx.drawerlayout;

public final class R$dimen {
  public static int def_drawer_elevation = 2131165316;
}
