/*
 * Turns a JSON theme configuration into colors and drawables and applies them to Android views.
 * The constructor pulls light and dark palettes, light and dark text color sets, feedback colors
 * and optional view properties from the config. Most color lookups go through resolveColor, which
 * picks the set by the theme's current dark-mode flag and caches results per mode; parseColorFrom
 * and resolveJsonColor read the JSON directly without caching. loadPaletteKeys chooses, from a
 * product type, which palette keys stand for the primary accent and its text color, and
 * resetPaletteKeys or release returns them to the plain primary keys. The apply and create methods
 * build ColorStateLists over fixed state arrays, tint bundled drawables and set them on buttons,
 * inputs, checks, switches, progress bars, toolbars, tabs and chips, and many alias methods
 * forward to these.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.VectorDrawable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.ImageViewCompat;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;
import com.obrito.plugin.widget.ToggleChip;
import com.obrito.plugin.widget.edittext.SyfEditText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormStyle {

    /**
     * A ColorStateList returns the color of the first row the view's state satisfies, so color
     * arrays built over these rows must keep the same order: index 0 for enabled or checked, index
     * 1 for the rest.
     */
    public static final int[][] enabledStates = new int[][]{
            new int[]{android.R.attr.state_enabled}, // enabled
            new int[]{-android.R.attr.state_enabled}, // disabled
    };
    public static final int[][] checkedStates = new int[][]{
            new int[]{android.R.attr.state_checked}, // checked
            new int[]{-android.R.attr.state_checked}, // unchecked
    };
    /**
     * Disabled is listed first, so a disabled button takes color 0 whether it is checked or not; a
     * disabled, checked box matches row 0 before row 1 is tried. Only applyCompoundTint uses these
     * rows.
     */
    public static final int[][] checkableStates
            = new int[][]{
            new int[]{-android.R.attr.state_enabled}, // disabled
            new int[]{android.R.attr.state_checked}, // checked
            new int[]{-android.R.attr.state_checked} // unchecked

    };

    /**
     * On the 0 to 255 alpha scale, toAlpha gives 153 for 0.6 and 97 for 0.38.
     */
    public static final int mediumAlpha = toAlpha(0.6F);
    public static final int disabledAlpha = toAlpha(0.38F);

    /**
     * errorColor is the fallback when the palette has no "error" entry, and linkColor is the
     * fallback for getLinkColor.
     */
    public static final int errorColor = Color.parseColor("#BA261A");
    public static final int linkColor = Color.parseColor("#007AFF");
    public final JsonObject config;
    /**
     * The dark-mode flag is read again on every lookup, so the mode may change while this object
     * is alive. The business rules used by loadPaletteKeys also come from here.
     */
    public final ConfigManager2 theme;
    public JsonObject paletteLight;
    public JsonObject paletteDark;
    public JsonObject textLight;
    public JsonObject textDark;
    /**
     * These are set by loadPaletteKeys. While they are null, getPrimaryAccentColor and
     * getPrimaryTextColor fall back to "primary" and "onPrimary".
     */
    public String primaryKey;
    public String onPrimaryKey;
    public JsonObject feedback;
    public JsonObject viewProperties;
    // Maps for caching colors by key
    public Map lightCache;
    public Map darkCache;
    /**
     * Button corner radius in dp, converted to pixels when a button drawable is built.
     */
    public float cornerRadius = 4.0F;

    public FormStyle(JsonObject config, ConfigManager2 theme) throws Exception {
        this.lightCache = new HashMap();
        this.darkCache = new HashMap();
        this.config = config;
        this.theme = theme;
        // viewProperties is not required. Only the four color sets and feedback must be present.
        if (!config.has("paletteLight") || !config.has("paletteDark") || !config.has("textLight") || !config.has("textDark") || !config.has("feedback")) {
            throw new Exception("Invalid json");
        } else {
            paletteLight = config.getAsJsonObject("paletteLight");
            paletteDark = config.getAsJsonObject("paletteDark");
            textLight = config.getAsJsonObject("textLight");
            textDark = config.getAsJsonObject("textDark");
            feedback = config.getAsJsonObject("feedback");
            viewProperties = config.getAsJsonObject("viewProperties");
            try {
                // If viewProperties or its buttonCornerRadius entry is missing, the null access
                // throws, the exception is swallowed, and 4 dp is kept. A non-numeric value is
                // handled the same way. A value of "8" gives 8 dp.
                cornerRadius = Float.parseFloat(viewProperties.get("buttonCornerRadius").getAsString());
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Returns enabledColor in the enabled state and disabledColor otherwise, matching the order of
     * enabledStates.
     */
    public static ColorStateList createEnabledTint(int enabledColor, int disabledColor) {
        int[]
                colors = new int[]{
                enabledColor, // enabled
                disabledColor // disabled
        };

        return new ColorStateList(enabledStates, colors);
    }

    /**
     * Looks the key up in the palette set of the current mode. The result is null only when the
     * key gives no color and defaultValue is null.
     */
    public Integer getPaletteColor(String key, Integer defaultValue) {
        return resolveColor(false, key, defaultValue);
    }

    /**
     * Looks the key up in the text color set of the current mode, under a cache key kept apart
     * from palette colors.
     */
    public Integer getTextColor(String key, Integer defaultValue) {
        return resolveColor(true, key, defaultValue);
    }

    public void applyTextColor(TextView textView, String colorKey) {
        applyTextColorKey(textView, colorKey);
    }

    public void applyTextColor(TextView textView) {
        textView.setTextColor(getPrimaryTextColor());
    }

    public void applyPrimaryBackground(View view) {
        view.setBackgroundColor(getPaletteColor("primary", Color.WHITE));
    }

    public void applyOnSurfaceText(TextView textView) {
        applyTextColorKey(textView, "onSurface");
    }

    /**
     * With onPrimaryKey null, resolveColor returns the default straight away, so this gives the
     * "onPrimary" text color.
     */
    public int getPrimaryTextColor() {
        return getTextColor(onPrimaryKey, getOnPrimaryColor());
    }

    //region GENERAL

    public int getOnQuaternaryColor() {
        return getTextColor("onQuaternary", Color.BLACK);
    }

    public int getOnSecondaryColor() {
        return getTextColor("onSecondary", Color.BLACK);
    }

    public int getOnSurfaceColor() {
        return getTextColor("onSurface", Color.BLACK);
    }

    public int getOnTertiaryColor() {
        return getTextColor("onTertiary", Color.BLACK);
    }

    public int getPrimaryColor() {
        return getPaletteColor("primary", Color.BLACK);
    }

    /**
     * For example, after loadPaletteKeys picks "primaryAlt", that palette entry is used; if the
     * palette lacks it, the plain primary color is used instead.
     */
    public int getPrimaryAccentColor() {
        return getPaletteColor(primaryKey, getPrimaryColor());
    }

    public int getQuaternaryColor() {
        return getPaletteColor("quaternary", Color.GRAY);
    }

    /**
     * Feedback colors are the same in both modes and are parsed on each call without caching.
     */
    public int getSuccessColor() {
        return parseColorFrom(feedback, "success", Color.GREEN);
    }

    public int getSurfaceColor() {
        return getPaletteColor("surface", Color.WHITE);
    }

    public int getTertiaryColor() {
        return getPaletteColor("tertiary", Color.GRAY);
    }

    /**
     * Once this runs, accent and accent-text lookups use the plain primary keys until
     * loadPaletteKeys runs again.
     */
    public void resetPaletteKeys() {
        primaryKey = null;
        onPrimaryKey = null;
    }

    //endregion

    public final Integer resolveColor(boolean text, String key, Integer defaultValue) {
        Integer result;
        // A null key skips both the JSON and the cache.
        if (key == null) {
            result = defaultValue;
        } else {
            // Each mode keeps its own cache, with text and palette colors keyed apart, so switching
            // dark mode never returns a color resolved for the other mode. After the first lookup
            // of a key in a mode that gives a color, the stored value comes back whatever default
            // later callers pass.
            String cacheKey = (text ? "text:" : "palette:") + key;
            if (theme.isDarkMode()) {
                if (darkCache.containsKey(cacheKey)) return (Integer) darkCache.get(cacheKey);
                else
                    result = parseColorFrom(text ? textDark : paletteDark, key, defaultValue);
                // A null result, from a missing key and a null default, is not stored. A later
                // call with a non-null default can therefore still supply and cache a color.
                if (result != null) darkCache.put(cacheKey, result);
            } else {
                if (lightCache.containsKey(cacheKey)) return (Integer) lightCache.get(cacheKey);
                else
                    result = parseColorFrom(text ? textLight : paletteLight, key, defaultValue);
                if (result != null) lightCache.put(cacheKey, result);
            }
        }
        return result;

    }

    //region THEME CONFIG

    public void applyRadioStyle(CompoundButton button, String textKey, String checkedKey, String imageKey) {
        // The text color falls back to black. The radio drawable is built with an 8 dp inset on
        // every side.
        Context context = button.getContext();
        final int textColor = getTextColor(textKey, Color.BLACK);
        Drawable radioDrawable = createRadioDrawable(context, checkedKey, imageKey, true);
        button.setTextColor(textColor);
        button.setButtonDrawable(radioDrawable);
    }

    public void applyCheckStyle(TextView textView) {
        applyTextColorKey(textView, "onPrimary");
    }

    public void applyPrimaryButton(AppCompatButton button) {
        applyButtonStyle(button, null, "primary", null);
    }

    public void applyQuaternaryProgress(ProgressBar progressBar) {
        // Progress and track both get the quaternary color, so the bar shows no contrast between
        // them.
        applyProgressTintPair(progressBar, getQuaternaryColor(), getQuaternaryColor());
    }

    public void applyQuaternaryBackground(View view) {
        view.setBackgroundColor(getPaletteColor("quaternary", Color.LTGRAY));
    }

    public void applyQuaternaryTint(View view) {
        // The same color is used for both states, so a disabled view looks the same as an enabled
        // one.
        view.setBackgroundTintList(createEnabledTint(getPaletteColor("quaternary", Color.LTGRAY), getPaletteColor("quaternary", Color.LTGRAY)));
    }

    public void applyCheckStyle(CompoundButton button) {
        applyRadioStyle(button, "onBackground", "primary", "onPrimary");
    }

    public void applyTheme(View view) {
        applyBackground(view);
    }

    public void applyTheme(ProgressBar progressBar) {
        applyProgressStyle(progressBar);
    }

    public void applyBackground(View view) {
        view.setBackgroundColor(getPaletteColor("background", Color.WHITE));
    }

    public int getOnBackgroundColor() {
        return getTextColor("onBackground", Color.BLACK);
    }

    public int getOnPrimaryColor() {
        return getTextColor("onPrimary", Color.BLACK);
    }

    public void applyLinkButton(AppCompatButton button) {
        applyButtonStyle(button, null, "link", null);
    }

    public void applyProgressStyle(ProgressBar progressBar) {
        // The track gets the quaternary color at alpha 97 through applyProgressTints.
        applyProgressTints(progressBar, getPrimaryColor(), getQuaternaryColor());
    }

    public void applyOnQuaternaryText(TextView textView) {
        applyTextColorKey(textView, "onQuaternary");
    }

    public void applySurfaceBackground(View view) {
        int color = getPaletteColor("surface", Color.WHITE);
        // On a CardView, setBackgroundColor would replace the card's own background drawable.
        // setCardBackgroundColor changes only its fill.
        if (view instanceof CardView) {
            ((CardView) view).setCardBackgroundColor(color);
        } else {
            view.setBackgroundColor(color);
        }
    }

    /**
     * Text sets may override the link color. Otherwise the fixed linkColor is used.
     */
    public int getLinkColor() {
        return getTextColor("link", linkColor);
    }

    public void applyBackgroundKey(View view, String key) {
        view.setBackgroundColor(getPaletteColor(key, Color.WHITE));

    }

    public void applyEditTextStyle(SyfEditText editText) {
        applyInputStyle(editText, "onSurface", "surface");
    }

    public void applyPrimaryCheck(CompoundButton button) {
        applyCompoundTint(button, "onBackground", "primary");
    }

    public void applyTertiaryButton(AppCompatButton button) {
        applyButtonStyle(button, "tertiary", "onTertiary", "onTertiary");
    }

    public void applyMainBackground(View view) {
        view.setBackgroundColor(getPrimaryAccentColor());
    }

    public void applyIndeterminateTint(ProgressBar progressBar) {
        Drawable drawable = progressBar.getIndeterminateDrawable();
        // mutate gives this bar its own drawable state, so the tint does not spread to other bars
        // that load the same drawable.
        drawable.mutate();
        drawable.setTint(getPrimaryColor());
        progressBar.setIndeterminateDrawable(drawable);
    }

    public void applyProgressColors(ProgressBar progressBar) {
        applyProgressTintPair(progressBar, getPrimaryColor(), getQuaternaryColor());
    }

    public int getErrorColor() {
        return parseColorFrom(feedback, "error", Color.RED);
    }

    public void applyProgressTints(ProgressBar pb, int progress, int full) {
        // Both states get the same color. withAlpha then replaces every alpha; for example, opaque
        // 0xFF808080 becomes 0x61808080, since 97 is 0x61.
        ColorStateList background = new ColorStateList(enabledStates, new int[]{
                full,
                full
        });
        pb.setBackgroundTintList(background.withAlpha(disabledAlpha));
        ColorStateList tint = new ColorStateList(enabledStates, new int[]{
                progress,
                progress
        });
        pb.setProgressTintList(tint);
    }

    public Integer resolveJsonColor(String key, Integer defaultValue) {
        try {
            // Unlike resolveColor, this checks the palette set first and then the text set, and
            // caches nothing. Any parse failure returns the default.
            final boolean dark = theme.isDarkMode();
            JsonObject palette = dark ? paletteDark : paletteLight;
            String value = JsonTool.getStringOrEmpty(palette, key).trim();
            if (!TextUtils.isEmpty(value)) {
                return Color.parseColor(value);
            } else {
                JsonObject textPalette = dark ? textDark : textLight;
                String textValue = JsonTool.getStringOrEmpty(textPalette, key).trim();
                if (!TextUtils.isEmpty(textValue)) {
                    return Color.parseColor(textValue);
                }
            }
        } catch (Exception ignored) {

        }
        return defaultValue;
    }

    public int getDefaultBackgroundColor() {
        // Always reads the light palette, even in dark mode, and skips the cache.
        return parseColorFrom(paletteLight, "background", Color.GRAY);
    }

    public void applyLinkText(TextView textView) {
        textView.setTextColor(getLinkColor());
    }

    public Integer parseColorFrom(JsonObject jsonObject, String jsonKey, Integer defaultValue) {
        try {
            // The value is trimmed first, so " #FF0000 " parses. An empty value gives the default,
            // and an unparsable one throws inside the try and also gives the default.
            String stringColor = JsonTool.getStringOrEmpty(jsonObject, jsonKey).trim();
            if (!TextUtils.isEmpty(stringColor)) {
                return Color.parseColor(stringColor);
            }
        } catch (Exception ignored) {
        }
        return defaultValue;
    }

    public void applyTextColorKey(TextView textView, String colorKey) {
        textView.setTextColor(getTextColor(colorKey, Color.BLACK));
    }

    //region CUSTOM STYLE

    public void applyButtonStyle(AppCompatButton button, String backgroundColorKey, String textColorKey, String borderColorKey) {
        // Colors come from resolveJsonColor, so a key may be found in either the palette or the
        // text set, and nothing is cached. Disabled states draw on the quaternary and onQuaternary
        // keys.
        Integer backgroundColor = resolveJsonColor(backgroundColorKey, null);
        Integer disabledColor = resolveJsonColor("quaternary", null);
        Integer textColor = resolveJsonColor(textColorKey, null);
        Integer disabledTextColor = resolveJsonColor("onQuaternary", null);
        Integer borderColor = resolveJsonColor(borderColorKey, null);
        Integer disabledBorderColor = resolveJsonColor("quaternary", null);
        // The background is replaced only when these colors and the text colors resolve. Otherwise the button keeps
        // its current background, as with applyPrimaryButton, which passes no background key.
        if (backgroundColor != null && disabledColor != null && borderColor != null && disabledBorderColor != null && textColor != null && disabledTextColor != null) {
            // The enabled and disabled text colors are also passed as the ripple colors.
            Drawable drawable = createButtonDrawable(button.getResources(), backgroundColor, disabledColor, borderColor, disabledColor, textColor, disabledTextColor);
            button.setBackgroundDrawable(drawable);
        }
        if (textColor != null && disabledTextColor != null) {
            ColorStateList colorStateList = new ColorStateList(enabledStates, new int[]{textColor, disabledTextColor});
            button.setTextColor(colorStateList);
            // Icons set as compound drawables get the same list as the text, so they follow its
            // color and change with it when the button is disabled.
            Drawable[] compoundDrawables = button.getCompoundDrawables();
            for (Drawable compoundDrawable : compoundDrawables) {
                if (compoundDrawable != null) {
                    compoundDrawable.setTintList(colorStateList);
                }
            }
        }
    }

    public final Drawable createButtonDrawable(Resources resources, int backgroundColor, int disabledBackgroundColor, int borderColor, int disabledBorderColor, int rippleColor, int disabledRippleColor) {
        // The resource must be a GradientDrawable, or the cast throws. mutate keeps this button's
        // radius, stroke and fill from reaching other buttons that load the same resource.
        Drawable d = resources.getDrawable(R.drawable.sypi_generic_bordered_button);
        GradientDrawable gd = (GradientDrawable) d;
        gd.mutate();
        gd.setCornerRadius(WebViewHelper.dpToPx(this.cornerRadius));
        // Matching colors would make a border invisible, so the stroke is set to 0.
        // applySecondaryButton passes "secondary" for both, so it gets no stroke; tertiary uses
        // "tertiary" against "onTertiary", so it gets a 2 dp stroke unless both resolve to the
        // same color.
        boolean hasBorder = borderColor != backgroundColor;

        if (hasBorder) {
            ColorStateList colorStateList = new ColorStateList(enabledStates, new int[]{borderColor, disabledBorderColor});
            gd.setStroke((int) WebViewHelper.dpToPx(2.0F), colorStateList);
        } else {
            gd.setStroke(0, Color.BLACK);
        }

        ColorStateList colorStateList = new ColorStateList(enabledStates,
                new int[]{backgroundColor, disabledBackgroundColor});
        gd.setColor(colorStateList);
        ColorStateList colorStateList1 = new ColorStateList(enabledStates,
                new int[]{rippleColor, disabledRippleColor});

        // The shape is the ripple's content layer, and no separate mask is given.
        return new RippleDrawable(colorStateList1, gd, null);

    }

    public void applyInputStyle(SyfEditText editText, final String colorKey, final String backgroundColorKey) {
        applyInputStyleAlpha(editText, colorKey, backgroundColorKey, null);
    }

    public void applyInputStyleAlpha(SyfEditText editText, final String colorKey, final String backgroundColorKey, Integer alpha) {

        // If colorKey gives no color, the text, hint and helper colors are left untouched. The
        // helper color is the text color at alpha 128, about half opacity.
        Integer primaryTextColor = getTextColor(colorKey, null);
        Integer hintTextColor = primaryTextColor != null ? ColorUtils.setAlphaComponent(primaryTextColor, 128) : null;
        // The border color comes from onSurface whatever colorKey is; applyBackgroundInput, for
        // example, still gets an onSurface border.
        Integer disabledTextColor = getOnSurfaceColor();
        Integer disabledBorderColor = disabledTextColor;

        // alpha replaces the alpha of the text and border colors; for example, 128 makes both half
        // transparent. The helper color keeps its 128.
        if (alpha != null) {
            primaryTextColor = primaryTextColor != null ? ColorUtils.setAlphaComponent(primaryTextColor, alpha) : null;
            disabledBorderColor = ColorUtils.setAlphaComponent(disabledTextColor, alpha);
        }

        getPaletteColor(backgroundColorKey, null);
        final Integer errorColor = getPaletteColor("error", FormStyle.errorColor);

        if (primaryTextColor != null) {
            editText.setTextColor(primaryTextColor);
            editText.setDefaultHintTextColor(new ColorStateList(enabledStates, new int[]{primaryTextColor, primaryTextColor}));
        }

        if (hintTextColor != null) {
            editText.setHelperTextColor(new ColorStateList(enabledStates, new int[]{hintTextColor, hintTextColor}));
        }

        if (errorColor != null) {
            editText.setErrorTextColor(new ColorStateList(enabledStates, new int[]{errorColor, errorColor}));
        }

        // The border uses one color for both states.
        ColorStateList boxStrokeColorStateList = new ColorStateList(enabledStates, new int[]{disabledBorderColor, disabledBorderColor});
        editText.setBoxStrokeColorStateList(boxStrokeColorStateList);
        TextView textView = editText.getEditText();

        if (textView != null) {
            // The inner field's background tint colors its underline, and the cursor gets the same
            // tint.
            ViewCompat.setBackgroundTintList(textView, boxStrokeColorStateList);
            Drawable cursor = textView.getTextCursorDrawable();
            if (cursor != null) {
                DrawableCompat.setTintList(cursor, boxStrokeColorStateList);
            }
        }
    }

    public void applyBackgroundTint(View view, String colorKey) {
        view.setBackgroundTintList(ColorStateList.valueOf(getPaletteColor(colorKey, Color.LTGRAY)));
    }

    public void applySwitchTint(SwitchCompat switchCompat) {
        // Only the checked colors come from the config: the primary track and the
        // background-colored thumb. Unchecked uses fixed gray and light gray, following
        // checkedStates.
        int primaryColor = getPaletteColor("primary", Color.BLUE);
        int trackEnabledColor = primaryColor;
        int trackDisabledColor = Color.GRAY;
        int thumbEnabledColor = getPaletteColor("background", Color.WHITE);
        int thumbDisabledColor = Color.LTGRAY;

        ColorStateList thumbStates = new ColorStateList(checkedStates, new int[]{thumbEnabledColor, thumbDisabledColor});
        ColorStateList trackStates = new ColorStateList(checkedStates, new int[]{trackEnabledColor, trackDisabledColor});

        DrawableCompat.setTintList(switchCompat.getThumbDrawable(), thumbStates);
        DrawableCompat.setTintList(switchCompat.getTrackDrawable(), trackStates);
    }

    public Drawable createRadioDrawable(Context context, String fillColorKey, String markColorKey, boolean addInset) {
        // A missing fill key falls back to the primary color, and a missing mark key to the
        // onPrimary text color.
        final int inactiveColorTint = getPaletteColor(fillColorKey, getPrimaryColor());
        final int tickColor = getTextColor(markColorKey, getOnPrimaryColor());

        // The resource must be a LayerDrawable with a GradientDrawable layer "circle" and a
        // VectorDrawable layer "tick", or the casts throw.
        LayerDrawable activeState = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.sypi_ic_radio_active);
        // Access the layers by their IDs and set the color
        GradientDrawable circle = (GradientDrawable) activeState.findDrawableByLayerId(R.id.circle);
        VectorDrawable check = (VectorDrawable) activeState.findDrawableByLayerId(R.id.tick);

        // Set the color for the circle and check mark
        circle.setTint(inactiveColorTint);
        check.setTint(tickColor);

        // Inactive state (outline)
        Drawable inactiveState = ContextCompat.getDrawable(context, R.drawable.sypi_ic_radio_inactive);
        if (inactiveState != null) {
            inactiveState.setTint(inactiveColorTint);
        }

        // Checked is added first, so a checked button shows the filled icon. With addInset, 8 dp
        // of space is added on every side.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_checked}, activeState); // Active state
        states.addState(new int[]{-android.R.attr.state_checked}, inactiveState); // Inactive state
        if (addInset) {
            int inset = (int) WebViewHelper.dpToPx(8.0F);
            return new InsetDrawable(states, inset);
        }
        return states;
    }

    public void applyCheckboxDrawable(CompoundButton button, final String textColorKey, final String rectangleColorKey, final String tickColorKey) {
        final int textColor = getTextColor(textColorKey, Color.BLACK);
        final int rectangleColor = getPaletteColor(rectangleColorKey, getPrimaryColor());
        // The tick key is tried among text colors first, then in the palette, then white. The
        // palette lookup runs, and is cached, even when the text set has the key.
        final int tickColor = getTextColor(tickColorKey, getPaletteColor(tickColorKey, Color.WHITE));
        LayerDrawable rectangle = (LayerDrawable) button.getContext().getResources().getDrawable(R.drawable.sypi_ic_checkbox_active);
        GradientDrawable gd = (GradientDrawable) rectangle.findDrawableByLayerId(R.id.rectangle);
        VectorDrawable check = (VectorDrawable) rectangle.findDrawableByLayerId(R.id.tick);
        button.setTextColor(textColor);
        gd.setTint(rectangleColor);
        check.setTint(tickColor);
        StateListDrawable states = new StateListDrawable();
        Drawable uncheckDrawable = ContextCompat.getDrawable(button.getContext(), R.drawable.sypi_ic_checkbox_inactive);
        if (uncheckDrawable != null) {
            uncheckDrawable.setTint(rectangleColor);
        }

        states.addState(new int[]{android.R.attr.state_checked}, rectangle); // checked state
        states.addState(new int[]{-android.R.attr.state_checked}, uncheckDrawable); // unchecked state
        // Unlike createRadioDrawable, the 8 dp inset is always applied here.
        int inset = (int) WebViewHelper.dpToPx(8.0F);
        InsetDrawable insetDrawable = new InsetDrawable(states, inset);
        button.setButtonDrawable(insetDrawable);
    }

    public void applyImageTint(ImageView image, String imageColorKey) {
        // A missing key gives black while enabled. Disabled uses the quaternary palette color.
        Integer color = resolveJsonColor(imageColorKey, Color.BLACK);
        Integer disabledColor = getPaletteColor("quaternary", Color.LTGRAY);
        ColorStateList colorStateList = new ColorStateList(enabledStates, new int[]{color, disabledColor});
        ImageViewCompat.setImageTintList(image, colorStateList);
    }

    public void applyCompoundTint(final CompoundButton button, String textColorKey, final String accentColorKey) {

        // The text color of the accent key, or primary if it has none, is used for unchecked
        // buttons. The palette accent color, or blue, is used for checked ones.
        final int enabledTextColor = getTextColor(textColorKey, Color.BLACK);
        final int disabledTextColor = getTextColor(accentColorKey, getPrimaryColor());
        final int accentColor = getPaletteColor(accentColorKey, Color.BLUE);
        final int fillTextColor = disabledTextColor;

        // The rows follow checkableStates: disabled gets the text color at alpha 97, checked the
        // accent, and unchecked the accent's text color. For example, with accent blue, an enabled
        // checked box is blue.
        ColorStateList colorStateList = new ColorStateList(
                checkableStates,
                new int[]{
                        ColorUtils.setAlphaComponent(enabledTextColor, disabledAlpha),
                        accentColor,
                        fillTextColor
                }
        );

        button.setButtonTintList(colorStateList);
        button.setTextColor(enabledTextColor);

    }
    //endregion

    public void loadPaletteKeys(String productTypeKey) {
        // Without a productTypeSegments entry, the plain primary keys are used.
        ScreenJson validator = theme.getBusinessRules();
        if (validator.getElement(new String[]{"constants", "productTypeSegments"}) == null) {
            primaryKey = "primary";
            onPrimaryKey = "onPrimary";
        } else {
            List<String> paletteA = validator.getStringList("constants", "productTypeSegments", "primary");
            List<String> paletteB = validator.getStringList("constants", "productTypeSegments", "secondary");
            // The first list is checked first, so a product listed in both gets the primaryAlt
            // keys. A product listed in neither leaves the keys as they were; call
            // resetPaletteKeys first to fall back to the plain keys.
            if (paletteA.contains(productTypeKey)) {
                primaryKey = "primaryAlt";
                onPrimaryKey = "onPrimaryAlt";
            } else if (paletteB.contains(productTypeKey)) {
                primaryKey = "secondaryAlt";
                onPrimaryKey = "onSecondaryAlt";
            }
        }
    }

    public void applyOnBackgroundText(TextView textView) {
        applyTextColorKey(textView, "onBackground");
    }

    public void applyBackgroundInput(SyfEditText editText) {
        applyInputStyle(editText, "onBackground", "background");
    }

    public void applySurfaceInput(SyfEditText editText, Integer alpha) {
        applyInputStyleAlpha(editText, "onSurface", "surface", alpha);
    }

    public void applyEditTextTint(EditText editText, String colorKey) {
        int textColor = getTextColor(colorKey, Color.BLACK);
        int colorIfEnabled = textColor;
        // mediumAlpha is 153, so opaque black becomes 0x99000000 when disabled.
        int colorIfDisabled = ColorUtils.setAlphaComponent(textColor, mediumAlpha);

        // These rows match enabledStates, so index 0 is used when enabled.
        int[][] states = new int[][]{new int[]{android.R.attr.state_enabled}, new int[]{-android.R.attr.state_enabled}};
        ColorStateList myColorStateList = new ColorStateList(states, new int[]{colorIfEnabled, colorIfDisabled});

        editText.setTextColor(myColorStateList);
        ViewCompat.setBackgroundTintList(editText, myColorStateList);
        Drawable cursor = editText.getTextCursorDrawable();
        if (cursor != null) {
            DrawableCompat.setTintList(cursor, myColorStateList);
        }
    }

    public void applyInsetDrawables(CompoundButton... buttons) {
        // Each call wraps the current drawable again, so calling twice on the same button gives 16
        // dp of space.
        int inset = (int) WebViewHelper.dpToPx(8.0F);
        for (CompoundButton button : buttons) {
            Drawable buttonDrawable = CompoundButtonCompat.getButtonDrawable(button);
            if (buttonDrawable != null) {
                InsetDrawable insetDrawable = new InsetDrawable(buttonDrawable, inset);
                button.setButtonDrawable(insetDrawable);
            }
        }
    }

    public void applyPrimaryCheckbox(CompoundButton button) {
        applyCheckboxDrawable(button, "onBackground", "primary", "background");
    }

    public void applySecondaryButton(AppCompatButton button) {
        applyButtonStyle(button, "secondary", "onSecondary", "secondary");
    }

    //endregion

    public void applyPrimaryViewBackground(View view) {
        applyBackgroundKey(view, "primary");
    }

    public void applyToolbarStyle(Toolbar toolBar) {
        // A null toolbar is a no-op.
        if (toolBar == null) {
            return;
        }
        toolBar.setBackgroundColor(getPrimaryAccentColor());
        toolBar.setTitleTextColor(getPrimaryTextColor());

        Drawable navigationIcon = toolBar.getNavigationIcon();
        if (navigationIcon != null) {
            // SRC_ATOP paints the icon's opaque pixels with the text color and keeps its shape.
            navigationIcon.setColorFilter(this.getPrimaryTextColor(), PorterDuff.Mode.SRC_ATOP);
        }

        Menu menu = toolBar.getMenu();
        // Each menu icon is mutated before its filter is set, so the filter does not reach other
        // users of the same icon resource.
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = toolBar.getMenu().getItem(i).getIcon();
            if (icon != null) {
                icon.mutate();
                icon.setColorFilter(this.getPrimaryTextColor(), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    public void applyTabStyle(TabLayout tabLayout) {
        tabLayout.setBackgroundColor(getPrimaryAccentColor());
        // Selected and unselected tabs share one text color, so only the indicator shows which tab
        // is selected.
        tabLayout.setTabTextColors(getPrimaryTextColor(), getPrimaryTextColor());
        tabLayout.setSelectedTabIndicatorColor(getPrimaryTextColor());
    }

    public void applyProgressIcon(ProgressBar progressBar) {
        Drawable drawable = progressBar.getIndeterminateDrawable();
        drawable.mutate();
        // Tinted with onSecondary, unlike applyIndeterminateTint, which uses primary.
        drawable.setTint(getOnSecondaryColor());
        progressBar.setIndeterminateDrawable(drawable);
    }

    public void applyProgressTintPair(ProgressBar progressBar, int progressTint, int progressBackgroundTint) {
        // Unlike applyProgressTints, this sets the progress background tint and leaves alpha
        // unchanged.
        ColorStateList backgroundTint = new ColorStateList(enabledStates, new int[]{progressBackgroundTint, progressBackgroundTint});
        progressBar.setProgressBackgroundTintList(backgroundTint);
        ColorStateList progressTintList = new ColorStateList(enabledStates, new int[]{progressTint, progressTint});
        progressBar.setProgressTintList(progressTintList);
    }

    public void applyChipStyle(ToggleChip chip) {
        // The four colors already come from the current mode's sets through resolveColor. The
        // branch only picks which chip method receives them.
        if (theme.isDarkMode()) {
            chip.applyDarkColors(this.getPrimaryColor(), this.getOnPrimaryColor(), this.getTertiaryColor(), this.getOnTertiaryColor());
        } else {
            chip.applyLightColors(this.getPrimaryColor(), this.getOnPrimaryColor(), this.getTertiaryColor(), this.getOnTertiaryColor());
        }
    }

    public int getDefaultBackgroundColorOrGray() {
        return getPaletteColor("background", Color.GRAY);
    }

    public static int toAlpha(float alpha) {
        // Values at or above 1 are capped at 255, since 1.0 times 256 would give 256. For example,
        // 0.5 gives 128 and 0.999 gives floor(255.74), which is 255.
        if (alpha >= 1.0)
            return 0xff;
        if (alpha <= 0.0)
            return 0;
        return (int) Math.floor(alpha * 256.0);
    }

    // The names the screens use for the colours and styles above.

    /** Styles a view by its kind: button, switch, check, progress, icon, text or container. */
    public void applyStyle(View view) {
        // The order matters: SwitchCompat is a CompoundButton and must be tested before it, and
        // buttons and compound buttons are TextViews, so they must come before the TextView case.
        // A null view is skipped.
        if (view instanceof AppCompatButton) {
            applyPrimaryButton((AppCompatButton) view);
        } else if (view instanceof SwitchCompat) {
            applySwitchTint((SwitchCompat) view);
        } else if (view instanceof CompoundButton) {
            applyPrimaryCheck((CompoundButton) view);
        } else if (view instanceof ProgressBar) {
            applyIndeterminateTint((ProgressBar) view);
        } else if (view instanceof ImageView) {
            applyImageTint((ImageView) view, "primary");
        } else if (view instanceof TextView) {
            applyOnBackgroundText((TextView) view);
        } else if (view != null) {
            applySurfaceBackground(view);
        }
    }

    public void applyOnPrimaryText(TextView textView) {
        applyTextColorKey(textView, "onPrimary");
    }

    /** Releases the product palette of the last account. */
    public void release() {
        // Clears the product keys, so accent colors fall back to the primary keys.
        resetPaletteKeys();
    }

    /**
     * Both getTextColor() and textColor() give the onBackground text color.
     */
    public int getTextColor() {
        return getOnBackgroundColor();
    }

    public int textColor() {
        return getOnBackgroundColor();
    }

    /**
     * Both accent names give the product accent color chosen by loadPaletteKeys.
     */
    public int getAccentColor() {
        return getPrimaryAccentColor();
    }

    public int accentColor() {
        return getPrimaryAccentColor();
    }

    /**
     * alertColor and getWarningColor both give the feedback error color, which is the same in both
     * modes.
     */
    public int alertColor() {
        return getErrorColor();
    }

    public int getWarningColor() {
        return getErrorColor();
    }

    /**
     * The brand, icon, icon tint and progress-finished names all give the palette primary color.
     */
    public int getBrandColor() {
        return getPrimaryColor();
    }

    public int getIconColor() {
        return getPrimaryColor();
    }

    public int getIconTintColor() {
        return getPrimaryColor();
    }

    /**
     * The tint color is the onPrimary text color, not a palette color.
     */
    public int getTintColor() {
        return getOnPrimaryColor();
    }

    public int getLinkStyle() {
        return getLinkColor();
    }

    /**
     * Reads the light palette even in dark mode. getDefaultBackgroundColorOrGray follows the
     * current mode.
     */
    public int getBackgroundColor() {
        return getDefaultBackgroundColor();
    }

    public int getSecondaryBackgroundColor() {
        return getSurfaceColor();
    }

    public int getProgressFinishedColor() {
        return getPrimaryColor();
    }

    /**
     * The unfinished part uses the surface color, so the track blends with surface cards.
     */
    public int getProgressUnfinishedColor() {
        return getSurfaceColor();
    }

    /**
     * These view aliases all go through applyStyle, so the style depends on the view's type, not
     * on the method's name. A button passed to styleProgressBar still gets the primary button
     * style.
     */
    public void applyTo(View view) {
        applyStyle(view);
    }

    public void applyViewStyle(View view) {
        applyStyle(view);
    }

    public void applyDefaultStyle(View view) {
        applyStyle(view);
    }

    public void styleButton(View view) {
        applyStyle(view);
    }

    public void applySwitchStyle(View view) {
        applyStyle(view);
    }

    public void applyToToggle(View view) {
        applyStyle(view);
    }

    public void styleRadioButton(View view) {
        applyStyle(view);
    }

    public void applyIndicatorStyle(View view) {
        applyStyle(view);
    }

    public void styleProgressBar(View view) {
        applyStyle(view);
    }

    /**
     * These text aliases all set the onBackground text color, so headers, values, hints and
     * disclaimers look the same.
     */
    public void styleText(TextView textView) {
        applyOnBackgroundText(textView);
    }

    public void applyBodyStyle(TextView textView) {
        applyOnBackgroundText(textView);
    }

    public void applyValueStyle(TextView textView) {
        applyOnBackgroundText(textView);
    }

    public void applyCustomerStyle(TextView textView) {
        applyOnBackgroundText(textView);
    }

    public void applyHeaderStyle(TextView textView) {
        applyOnBackgroundText(textView);
    }

    public void applyTextStyle(TextView textView) {
        applyOnBackgroundText(textView);
    }

    public void styleDisclaimer(TextView textView) {
        applyOnBackgroundText(textView);
    }

    public void applyHintStyle(TextView textView) {
        applyOnBackgroundText(textView);
    }

    /**
     * These container aliases all give the surface color, with CardViews keeping their own
     * background drawable.
     */
    public void styleView(View view) {
        applySurfaceBackground(view);
    }

    public void styleCard(View view) {
        applySurfaceBackground(view);
    }

    public void applyCard(View view) {
        applySurfaceBackground(view);
    }

    public void applyCardBackground(View view) {
        applySurfaceBackground(view);
    }

    public void applyToContainer(View view) {
        applySurfaceBackground(view);
    }

    public void styleContainer(View view) {
        applySurfaceBackground(view);
    }

    public void applySurfaceStyle(View view) {
        applySurfaceBackground(view);
    }

    public void applyBackgroundColor(View view) {
        applySurfaceBackground(view);
    }

    /**
     * Both icon aliases resolve the key through resolveJsonColor, so the palette set is tried
     * before the text set.
     */
    public void tintIcon(ImageView image, String imageColorKey) {
        applyImageTint(image, imageColorKey);
    }

    public void applyIconStyle(ImageView image, String imageColorKey) {
        applyImageTint(image, imageColorKey);
    }

    public void bindText(TextView textView) {
        applyOnBackgroundText(textView);
    }
}
