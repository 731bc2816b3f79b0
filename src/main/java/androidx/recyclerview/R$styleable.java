/*
 * Twelve int indices, numbered 0 through 11 with no repeats, each give a position in the
 * twelve-element RecyclerView array. None of them are final, so other code reads their current
 * values at run time.
 */
package androidx.recyclerview;

public final class R$styleable {
  public static int RecyclerView_android_clipToPadding;
  
  public static int RecyclerView_android_descendantFocusability = 2;
  
  public static int RecyclerView_android_orientation = 0;
  
  public static int[] RecyclerView;
  
  public static int RecyclerView_fastScrollEnabled = 3;
  
  public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
  
  public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
  
  public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
  
  public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
  
  public static int RecyclerView_layoutManager;
  
  public static int RecyclerView_reverseLayout;
  
  public static int RecyclerView_spanCount;
  
  public static int RecyclerView_stackFromEnd;
  
  static {
    // The fields declared without initializers hold 0 or null until this block runs at class
    // initialization, after the inline initializers above, which run in textual order.
    RecyclerView_android_clipToPadding = 1;
    RecyclerView_layoutManager = 8;
    RecyclerView_reverseLayout = 9;
    RecyclerView_spanCount = 10;
    RecyclerView_stackFromEnd = 11;
    RecyclerView = new int[] { 16842948, 16842987, 16842993, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969302, 2130969658, 2130969754, 2130969770 };
  }
}
