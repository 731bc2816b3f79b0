/*
 * A button whose background is an inset ripple drawable from resources. A state list is inserted
 * into it, and the list switches between an enabled and a disabled rounded, stroked
 * GradientDrawable. The color setters change those two drawables in place, so applyStyle must run
 * before any of them. readAttributes then sets default padding, font, gravity and all-caps, but
 * only for the ones the layout XML leaves out.
 */
package com.obrito.plugin.coreviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.obrito.plugin.WebViewHelper;
import com.obrito.plugin.R;

public class BorderedButton extends AppCompatButton
{
    public GradientDrawable enabledBackground;
    public GradientDrawable disabledBackground;

    public int cornerRadius = (int) WebViewHelper.dpToPx(1);
    public int strokeWidth;

    public BorderedButton(Context context)
    {
        this(context, null);
    }

    public BorderedButton(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public BorderedButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        applyStyle(context);

        readAttributes(context, attrs);
    }

    public final void applyStyle (Context context)
    {
        InsetDrawable insetBackground;
        insetBackground = (InsetDrawable)ContextCompat.getDrawable(context, R.drawable.sypi_bordered_button);

        RippleDrawable rippleBackground;
        rippleBackground = (RippleDrawable)insetBackground.getDrawable();

        StateListDrawable selectorBackground;

        strokeWidth = (int) WebViewHelper.dpToPx(2);

        enabledBackground = new GradientDrawable();
        enabledBackground.setColor(0xFFFFFFFF);
        enabledBackground.setStroke(strokeWidth, 0xFF000000);
        enabledBackground.setCornerRadius(WebViewHelper.dpToPx(cornerRadius));

        disabledBackground = new GradientDrawable();
        disabledBackground.setColor(0xFF888888);
        disabledBackground.setStroke(strokeWidth, 0xFF888888);
        disabledBackground.setCornerRadius(WebViewHelper.dpToPx(cornerRadius));

        selectorBackground = new StateListDrawable();

        // StateListDrawable uses the first matching entry, and the empty state set matches
        // everything, so the disabled entry must come first or it would never be chosen.
        selectorBackground.addState(
                new int[] { -android.R.attr.state_enabled },
                disabledBackground);
        selectorBackground.addState(new int[] {}, enabledBackground);

        rippleBackground.setDrawableByLayerId(R.id.selector,
                                              selectorBackground);

        setBackground(insetBackground);
    }

    /**
     * Overridden so that it only recolors the enabled fill and keeps the ripple and border
     * background. It does not call super, so the view's background is not replaced.
     */
    @Override
    public void setBackgroundColor (int color)
    {
        enabledBackground.setColor(color);
    }

    public void setBorderColor (int color)
    {
        enabledBackground.setStroke(strokeWidth, color);
    }

    public void setDisabledBackgroundColor (int disabledColor)
    {
        disabledBackground.setColor(disabledColor);
    }

    public void setDisabledBorderColor (int disabledColor)
    {
        disabledBackground.setStroke(strokeWidth, disabledColor);
    }

    /**
     * The value is applied as-is in pixels to both states, with no dp conversion.
     */
    public void setRadius (float cornerRadius)
    {
        enabledBackground.setCornerRadius(cornerRadius);
        disabledBackground.setCornerRadius(cornerRadius);
    }

    public final void readAttributes(Context context, AttributeSet attrs)
    {
        int[] styledAttributeIds;
        // TypedArray indices follow this array's order: 0 gravity, 1 padding, 2 to 5 the sides, 6
        // textAllCaps, 7 fontFamily.
        styledAttributeIds = new int[] {
                android.R.attr.gravity,
                android.R.attr.padding,
                android.R.attr.paddingLeft,
                android.R.attr.paddingTop,
                android.R.attr.paddingBottom,
                android.R.attr.paddingRight,
                android.R.attr.textAllCaps,
                android.R.attr.fontFamily
        };

        TypedArray attributes;
        attributes = context.obtainStyledAttributes(attrs, styledAttributeIds);

        boolean paddingSet = false;
        // Scans indices 1 to 5. Any padding attribute at all means the XML padding is used; with
        // none, the fixed defaults of 11dp by 13dp are applied.
        for (int offset = 1; offset < 6; offset++)
        {
            if (attributes.hasValue(offset))
            {
                paddingSet = true;
                break;
            }
        }

        if (!paddingSet)
        {
            int cw = (int)WebViewHelper.dpToPx(11);
            int ch = (int)WebViewHelper.dpToPx(13);

            setPadding(cw, ch, cw, ch);
        }
        else
        {
            // A side falls back to the general padding, or to 0 if that is missing. For example,
            // padding 8dp with paddingLeft 4dp gives 4, 8, 8, 8.
            int defaultPadding = attributes.getDimensionPixelSize(1, 0);

            int paddingLeft = attributes.getDimensionPixelOffset(2, defaultPadding);
            int paddingTop = attributes.getDimensionPixelOffset(3, defaultPadding);
            int paddingBottom = attributes.getDimensionPixelOffset(4, defaultPadding);
            int paddingRight = attributes.getDimensionPixelOffset(5, defaultPadding);

            setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }

        // The font, gravity and all-caps defaults each apply only when the layout left that
        // attribute unset.
        if (!attributes.hasValue(7))
        {
            setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        }

        if (!attributes.hasValue(0))
        {
            setGravity(Gravity.CENTER);
        }

        if (!attributes.hasValue(6))
        {
            setAllCaps(true);
        }

        attributes.recycle();
    }
}
