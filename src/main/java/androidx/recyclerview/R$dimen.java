/*
 * Six public, non-final static int fields for other code to read: three named for fast scrolling
 * and three for the item touch helper.
 */
package androidx.recyclerview;

public final class R$dimen {
  public static int fastscroll_default_thickness = 2131165403;
  
  public static int fastscroll_margin = 2131165404;
  
  public static int fastscroll_minimum_range = 2131165405;
  
  public static int item_touch_helper_max_drag_scroll_per_frame = 2131165414;
  
  public static int item_touch_helper_swipe_escape_max_velocity = 2131165415;
  
  public static int item_touch_helper_swipe_escape_velocity = 2131165416;
}
