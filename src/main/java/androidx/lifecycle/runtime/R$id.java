/*
 * One public, non-final static int field, readable by other code.
 */
package androidx.lifecycle.runtime;

public final class R$id {
  public static int view_tree_lifecycle_owner = 2131364092;
}
