package com.obrito.plugin;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * Builds and styles the views of server-driven screens from their components' data.
 */
public abstract class ServerDrivenViews {

    public static View inflate(Context context, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null, false);
    }

    public static void setViewId(View view, Integer id) {
        if (id != null) view.setId(id);
    }

    /** Padding is top, bottom, left, right in dp; anything but four entries leaves it. */
    public static void applyPadding(View view, List<Integer> padding) {
        if (padding == null || padding.size() != 4) return;
        view.setPadding((int) WebViewHelper.dpToPx(padding.get(2)), (int) WebViewHelper.dpToPx(padding.get(0)),
                (int) WebViewHelper.dpToPx(padding.get(3)), (int) WebViewHelper.dpToPx(padding.get(1)));
    }

    public static void applyFontSize(TextView view, Float size) {
        if (size != null) view.setTextSize(size);
    }

    public static void applyFontWeight(TextView view, String weight) {
        if ("bold".equalsIgnoreCase(weight)) view.setTypeface(view.getTypeface(), Typeface.BOLD);
    }

    public static void applyAlignment(TextView view, String alignment) {
        if ("center".equalsIgnoreCase(alignment)) view.setGravity(Gravity.CENTER_HORIZONTAL);
        else if ("right".equalsIgnoreCase(alignment)) view.setGravity(Gravity.END);
        else if ("left".equalsIgnoreCase(alignment)) view.setGravity(Gravity.START);
    }
}
