/*
 * One public, non-final static int field that other code reads.
 */
package androidx.recyclerview;

public final class R$id {
  public static int item_touch_helper_previous_elevation = 2131362780;
}
