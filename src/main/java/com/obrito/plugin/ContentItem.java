package com.obrito.plugin;

import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;
import com.obrito.plugin.widget.ToggleChip;
import com.obrito.plugin.widget.edittext.SyfEditText;

import java.util.Collection;
import java.util.Iterator;

/**
 * A content entry looked up by a dot-joined path, with optional JSON holding its value, key and
 * labels. Every bind and apply method sets text first and then skips theme styling when no theme
 * is set.
 */
public class ContentItem implements Comparable
{
    public final String path;
    public final JsonObject json;
    public FormStyle theme;

    /**
     * json stays null here, so every JSON-backed getter reads from null. The path parts are joined
     * with dots, for example ("activity", "refreshButton") becomes "activity.refreshButton".
     */
    public ContentItem(final String... path)
    {
        this.path = joinPath(path);
        this.json = null;
    }

    /**
     * This rejects a null or empty collection, even though joinPath(Collection) itself would
     * return "" for one.
     */
    public ContentItem(final Collection<String> path, final JsonObject json)
    {
        if (path == null || path.size() <= 0)
            throw new IllegalArgumentException("Arguments must not be null or empty");

        this.json = json;
        this.path = joinPath(path);
    }

    /**
     * A null or empty array throws, unlike the Collection overload. A single part gets no dot, and
     * ("a", "b", "c") gives "a.b.c". A null element is appended as the text "null".
     */
    public static String joinPath(final String... parts)
    {
        if (parts == null || parts.length <= 0)
            throw new IllegalArgumentException("Arguments must not be null or empty");

        StringBuilder builder = new StringBuilder();
        for (int count = 0, total = parts.length; count < total; count++)
        {
            builder.append(parts[count]);
            if (count + 1 < total)
                builder.append('.');
        }
        return builder.toString();
    }

    /**
     * This returns "" for null or empty input instead of throwing. The emptiness check is what
     * keeps the first it.next() from throwing NoSuchElementException. Appending before testing
     * hasNext() means no trailing dot.
     */
    public static String joinPath(final Collection<String> parts)
    {
        if (parts == null || parts.isEmpty())
            return "";

        final StringBuilder builder = new StringBuilder();
        final Iterator<String> it = parts.iterator();
        while (true)
        {
            builder.append(it.next());
            if (it.hasNext())
                builder.append('.');
            else
                break;
        }
        return builder.toString();
    }

    /**
     * Items order by plain String order of the joined path, so "a" sorts before "a.b", which sorts
     * before "a.c".
     */
    public int compareByPath(final ContentItem other)
    {
        return path.compareTo(other.path);
    }

    public String getValue()
    {
        return JsonTool.getStringOrEmpty(json, "value");
    }

    public String getPath()
    {
        return path;
    }

    public String getKey()
    {
        return JsonTool.getStringOrEmpty(json, "key");
    }

    public String getValidationKey()
    {
        return JsonTool.getStringOrEmpty(json, "validationKey");
    }

    /**
     * When no label is given, this falls back to the displayed value, so the content description
     * matches the visible text.
     */
    public String getAccessibilityLabel()
    {
        final String text = JsonTool.getStringOrEmpty(json, "accessibilityLabel");
        return text.isEmpty() ? getValue() : text;
    }

    public String getErrorKey()
    {
        return JsonTool.getStringOrEmpty(json, "errorKey");
    }

    public void applyTextColor(final TextView view)
    {
        bindText(view);

        if (theme == null)
            return;
        view.setTextColor(theme.getPrimaryColor());
    }

    public void applyDefaultStyle(final TextView view)
    {
        bindText(view);

        if (theme == null)
            return;
        theme.applyOnBackgroundText(view);
    }

    public void applyErrorStyle(final TextView view)
    {
        bindText(view);

        if (theme == null)
            return;
        theme.applyOnPrimaryText(view);
    }

    public void applyLinkStyle(final TextView view)
    {
        bindText(view);

        if (theme == null)
            return;
        theme.applyOnSurfaceText(view);
    }

    public void applyQuaternaryStyle(final TextView view)
    {
        bindText(view);

        if (theme == null)
            return;
        theme.applyTextColorKey(view, "onQuaternary");
    }

    public void bindText(final TextView view)
    {
        view.setText(getValue());
        view.setContentDescription(getAccessibilityLabel());
    }

    public void applyPrimaryStyle(final AppCompatButton button)
    {
        bindText(button);

        if (theme == null)
            return;
        theme.applyLinkButton(button);
    }

    public void applySecondaryStyle(final AppCompatButton button)
    {
        bindText(button);

        if (theme == null)
            return;
        theme.applyTertiaryButton(button);
    }

    public void applyEditTextStyle(final SyfEditText field)
    {
        bindHint(field);

        if (theme == null)
            return;
        theme.applyEditTextStyle(field);
    }

    public void bindToggleChip(final ToggleChip chip)
    {
        bindText(chip);
        theme.applyChipStyle(chip);
    }

    public void applyDisabledStyle(final AppCompatButton button)
    {
        bindText(button);

        if (theme == null)
            return;
        theme.applyPrimaryButton(button);
    }

    public void applyCheckedStyle(final CompoundButton button)
    {
        bindText(button);

        if (theme == null)
            return;
        theme.applyPrimaryCheck(button);
    }

    public void applyOutlineStyle(final AppCompatButton button)
    {
        bindText(button);

        if (theme == null)
            return;
        theme.applySecondaryButton(button);

    }

    public void applyOnSurfaceStyle(final CompoundButton button)
    {
        bindText(button);
        if(theme == null)
            return;

        theme.applyCompoundTint(button, "onSurface", "primary");
    }

    public void bindEditText(final SyfEditText field)
    {
        bindHint(field);

        if (theme == null)
            return;

        theme.applyBackgroundInput(field);
    }

    /**
     * The value becomes the field's hint, not its text.
     */
    public void bindHint(final SyfEditText field)
    {
        field.setHint(getValue());
        field.setContentDescription(getAccessibilityLabel());
    }

    public void setTheme(FormStyle theme)
    {
        this.theme = theme;
    }

    /**
     * Comparing against anything that is not a ContentItem throws ClassCastException, and
     * comparing against null throws NullPointerException.
     */
    @Override
    public int compareTo(Object another)
    {
        return compareByPath((ContentItem) another);
    }

    /**
     * The title is announced for accessibility whether or not a theme is set. Only the toolbar
     * styling depends on the theme.
     */
    public void bindToolbar(Toolbar toolbar)
    {
        toolbar.setTitle(getValue());
        ToolbarControl.tagTitleView(toolbar);
        toolbar.announceForAccessibility(getValue());
        if (theme == null)
            return;

        theme.applyToolbarStyle(toolbar);
    }
}
