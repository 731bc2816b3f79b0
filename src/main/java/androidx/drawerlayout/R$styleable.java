/*
 * Public static int arrays and one int index, none of them final. Every array except DrawerLayout
 * holds the same values as the array of the same name in the swiperefreshlayout package.
 */
package androidx.drawerlayout;

public final class R$styleable {
  public static int[] ColorStateListItem = new int[] { 16843173, 16843551, 16844359, 2130968639, 2130969288 };
  
  /**
   * Zero is the only valid position in the one-element DrawerLayout array.
   */
  public static int DrawerLayout_elevation = 0;
  
  public static int[] DrawerLayout = new int[] { 2130969058 };
  
  public static int[] FontFamily = new int[] { 2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173 };
  
  public static int[] FontFamilyFont = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130969164, 2130969174, 2130969175, 2130969176, 2130970027 };
  
  public static int[] GradientColor = new int[] { 
      16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 
      16844050, 16844051 };
  
  public static int[] GradientColorItem = new int[] { 16843173, 16844052 };
}
