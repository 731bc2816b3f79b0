/*
 * Table from ScreenType ordinal to a 1-based case number, built once at class load so that a
 * switch over ScreenType can branch on small fixed integers.
 */
package co.ixleza.sdk;

public abstract class ScreenTypeSwitchMap {
    // Maps each ScreenType ordinal to its switch case index
    public static final int[] $SwitchMap$co$ixleza$sdk$ScreenType;

    static {
        // Sized to every ScreenType constant; any constant not assigned below keeps 0, a value no
        // case number uses.
        int[] mapping = new int[ScreenType.values().length];
        mapping[ScreenType.HOME.ordinal()] = 1;
        mapping[ScreenType.PRODUCT.ordinal()] = 2;
        mapping[ScreenType.CATEGORY.ordinal()] = 3;
        mapping[ScreenType.SEARCH.ordinal()] = 4;
        mapping[ScreenType.CART.ordinal()] = 5;
        mapping[ScreenType.ARTICLE.ordinal()] = 6;
        mapping[ScreenType.GALLERY.ordinal()] = 7;
        mapping[ScreenType.CHECKOUT.ordinal()] = 8;
        $SwitchMap$co$ixleza$sdk$ScreenType = mapping;
    }
}
