/*
 * Wraps one piece of server-driven screen content: a dot-joined path that identifies it and a JSON
 * object whose value, key, accessibility label, link and related strings are read on demand. Each
 * bind method puts the value on a view as text, hint or toolbar title together with an
 * accessibility description. Only if a FormStyle theme has been set does it then apply the
 * matching styling. Items sort by path, and the many view-taking aliases near the end funnel into
 * three dispatchers, applyStyled, applySecondaryStyled and applyHintStyled, which choose the
 * concrete bind method from the view's runtime type.
 */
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

public class ContentItem implements Comparable
{
    /**
     * Dot-joined key parts, for example "activity.refreshButton"; it is also the only field used
     * for ordering.
     */
    public final String path;
    public final JsonObject json;
    /**
     * Optional and set through setTheme; when it is null, every bind method below still sets the
     * text or hint and skips only the styling.
     */
    public FormStyle theme;

    /**
     * Builds a path-only item with a null json, so what the string getters return depends on how
     * JsonTool treats a null object.
     */
    public ContentItem(final String... path)
    {
        this.path = joinPath(path);
        this.json = null;
    }

    public ContentItem(final Collection<String> path, final JsonObject json)
    {
        // Rejects a null or empty collection here, so the lenient joinPath overload never receives
        // an empty collection from this constructor.
        if (path == null || path.size() <= 0)
            throw new IllegalArgumentException("Arguments must not be null or empty");

        this.json = json;
        this.path = joinPath(path);
    }

    public static String joinPath(final String... parts)
    {
        if (parts == null || parts.length <= 0)
            throw new IllegalArgumentException("Arguments must not be null or empty");

        StringBuilder builder = new StringBuilder();
        // Puts a dot between parts but not after the last one: ("activity", "loadingMessage")
        // gives "activity.loadingMessage", and a single part gives that part alone. A null part is
        // appended as the text "null".
        for (int count = 0, total = parts.length; count < total; count++)
        {
            builder.append(parts[count]);
            if (count + 1 < total)
                builder.append('.');
        }
        return builder.toString();
    }

    public static String joinPath(final Collection<String> parts)
    {
        // Returns "" for null or empty input, unlike the varargs overload, which throws.
        if (parts == null || parts.isEmpty())
            return "";

        final StringBuilder builder = new StringBuilder();
        final Iterator<String> it = parts.iterator();
        // The first next() cannot fail because emptiness was ruled out above; the loop ends after
        // the part that has no successor.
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

    public int compareByPath(final ContentItem other)
    {
        // Plain lexicographic String order: "a.b" sorts before "a.c", and before "a.b.c".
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

    public String getAccessibilityLabel()
    {
        final String text = JsonTool.getStringOrEmpty(json, "accessibilityLabel");
        // Falls back to the displayed value when no accessibility label is given, so views always
        // get some content description.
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

    public void applyError(final TextView view)
    {
        applyErrorStyle(view);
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

    /**
     * Shared first step of the text bind methods, so text and description are set even when no
     * theme exists.
     */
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
        // The method names do not match the FormStyle calls they make (for example,
        // applyPrimaryStyle applies the link button style), so check the theme call here before
        // relying on a name.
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

        if (theme == null)
            return;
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

    public void applyOutlineStyle(final TextView view)
    {
        applyDefaultStyle(view);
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

        // Tints the compound button with the theme's onSurface and primary colour keys.
        theme.applyCompoundTint(button, "onSurface", "primary");
    }

    public void bindEditText(final SyfEditText field)
    {
        bindHint(field);

        if (theme == null)
            return;

        theme.applyBackgroundInput(field);
    }

    public void bindHint(final SyfEditText field)
    {
        field.setHint(getValue());
        field.setContentDescription(getAccessibilityLabel());
    }

    public void setTheme(FormStyle theme)
    {
        this.theme = theme;
    }

    @Override
    public int compareTo(Object another)
    {
        // Any argument that is not a ContentItem throws ClassCastException from the cast.
        return compareByPath((ContentItem) another);
    }

    public void bindToolbar(Toolbar toolbar)
    {
        toolbar.setTitle(getValue());
        ToolbarController.tagTitleView(toolbar);
        // Announces the new title to accessibility services, and does so before any theme styling
        // is applied.
        toolbar.announceForAccessibility(getValue());
        if (theme == null)
            return;

        theme.applyToolbarStyle(toolbar);
    }

    // The names the screens use to bind this content to a view. The view's kind picks the style.

    /** Text, toolbar title, input hint or button label, with its style. */
    public void applyStyled(final android.view.View view)
    {
        // Order matters: Button and CompoundButton are TextView subclasses, so the plain TextView
        // check must come last or buttons would get text styling. A view that matches none of the
        // types, such as an image, is left unchanged.
        if (view instanceof Toolbar)
            bindToolbar((Toolbar) view);
        else if (view instanceof SyfEditText)
            applyEditTextStyle((SyfEditText) view);
        else if (view instanceof AppCompatButton)
            applyPrimaryStyle((AppCompatButton) view);
        else if (view instanceof CompoundButton)
            applyCheckedStyle((CompoundButton) view);
        else if (view instanceof TextView)
            applyDefaultStyle((TextView) view);
    }

    public void applySecondaryStyle(final TextView view)
    {
        // Goes through the runtime check in applySecondaryStyled, so an AppCompatButton passed as
        // a TextView still gets button styling.
        applySecondaryStyled(view);
    }

    public void applySecondaryStyled(final android.view.View view)
    {
        // Buttons get tertiary button styling, any other TextView, including a CompoundButton,
        // gets link styling, and everything else falls back to applyStyled, which is how a Toolbar
        // is handled here.
        if (view instanceof AppCompatButton)
            applySecondaryStyle((AppCompatButton) view);
        else if (view instanceof TextView)
            applyLinkStyle((TextView) view);
        else
            applyStyled(view);
    }

    public void applyHintStyled(final android.view.View view)
    {
        // Only SyfEditText gets theme styling; another TextView gets the hint and description with
        // no theme applied, and any other view is ignored.
        if (view instanceof SyfEditText)
            bindEditText((SyfEditText) view);
        else if (view instanceof TextView)
        {
            ((TextView) view).setHint(getValue());
            view.setContentDescription(getAccessibilityLabel());
        }
    }

    public String getText()
    {
        return getValue();
    }

    /** The part of the text that the caller replaces (the binding key). */
    public String getPlaceholder()
    {
        return getKey();
    }

    public String displayText()
    {
        return getValue();
    }

    public String getLinkText()
    {
        return getValue();
    }

    public String getContentDescription()
    {
        return getAccessibilityLabel();
    }

    public String getLink()
    {
        return JsonTool.getStringOrEmpty(json, "link");
    }

    /** The leading part of the text that is shown in bold. */
    public String getBoldPrefix()
    {
        return JsonTool.getStringOrEmpty(json, "boldPrefix");
    }

    /**
     * applyAsLabel through applyRadioButtonStyle end in applyStyled, applyAsSecondary through
     * intoSecondary end in applySecondaryStyled, and applyHint, applyToInput and bindPlaceholder
     * end in applyHintStyled.
     */
    public void applyAsLabel(final android.view.View view)
    {
        applyStyled(view);
    }
    public void applyBody(final android.view.View view)
    {
        applyStyled(view);
    }
    public void applyDetail(final android.view.View view)
    {
        applyStyled(view);
    }
    public void applyHeading(final android.view.View view)
    {
        applyStyled(view);
    }
    public void applyPlainText(final android.view.View view)
    {
        applyStyled(view);
    }
    public void applyStyledText(final android.view.View view)
    {
        applyStyled(view);
    }
    public void applyStyledTo(final android.view.View view)
    {
        applyStyled(view);
    }
    public void applyText(final android.view.View view)
    {
        applyStyled(view);
    }
    public void applyTextAndStyle(final android.view.View view)
    {
        applyStyled(view);
    }
    public void applyTextStyle(final android.view.View view)
    {
        applyStyled(view);
    }
    public void applyTitle(final android.view.View view)
    {
        applyStyled(view);
    }
    public void applyTo(final android.view.View view)
    {
        applyStyled(view);
    }
    public void applyToText(final android.view.View view)
    {
        applyStyled(view);
    }
    public void applyToTextView(final android.view.View view)
    {
        applyStyled(view);
    }
    public void applyToToolbar(final android.view.View view)
    {
        applyStyled(view);
    }
    public void applyViewStyle(final android.view.View view)
    {
        applyStyled(view);
    }
    public void bindDescription(final android.view.View view)
    {
        applyStyled(view);
    }
    public void bindDisclaimer(final android.view.View view)
    {
        applyStyled(view);
    }
    public void bindHeader(final android.view.View view)
    {
        applyStyled(view);
    }
    public void bindLabel(final android.view.View view)
    {
        applyStyled(view);
    }
    public void bindStyledText(final android.view.View view)
    {
        applyStyled(view);
    }
    public void bindTo(final android.view.View view)
    {
        applyStyled(view);
    }
    public void into(final android.view.View view)
    {
        applyStyled(view);
    }
    public void intoTitle(final android.view.View view)
    {
        into(view);
    }

    public void intoBody(final android.view.View view)
    {
        applyStyled(view);
    }
    public void applyAsPrimary(final android.view.View view)
    {
        applyStyled(view);
    }
    public void applyButton(final android.view.View view)
    {
        applyStyled(view);
    }
    public void applyButtonStyle(final android.view.View view)
    {
        applyStyled(view);
    }
    public void applyButtonText(final android.view.View view)
    {
        applyStyled(view);
    }
    public void applyFilledButton(final android.view.View view)
    {
        applyStyled(view);
    }
    public void applyPrimary(final android.view.View view)
    {
        applyStyled(view);
    }
    public void applyPrimaryButton(final android.view.View view)
    {
        applyStyled(view);
    }
    public void applyToActionButton(final android.view.View view)
    {
        applyStyled(view);
    }
    public void applyToButton(final android.view.View view)
    {
        applyStyled(view);
    }
    public void applyToPrimaryButton(final android.view.View view)
    {
        applyStyled(view);
    }
    public void bindButton(final android.view.View view)
    {
        applyStyled(view);
    }
    public void bindPrimaryButton(final android.view.View view)
    {
        applyStyled(view);
    }
    public void intoPrimary(final android.view.View view)
    {
        applyStyled(view);
    }
    public void applyRadioButtonStyle(final android.view.View view)
    {
        applyStyled(view);
    }
    public void applyAsSecondary(final android.view.View view)
    {
        applySecondaryStyled(view);
    }
    public void applyLink(final android.view.View view)
    {
        applySecondaryStyled(view);
    }
    public void applyLinkButton(final android.view.View view)
    {
        applySecondaryStyled(view);
    }
    public void applySecondary(final android.view.View view)
    {
        applySecondaryStyled(view);
    }
    public void applySecondaryButton(final android.view.View view)
    {
        applySecondaryStyled(view);
    }
    public void applyTextButton(final android.view.View view)
    {
        applySecondaryStyled(view);
    }
    public void applyToTextButton(final android.view.View view)
    {
        applyToSecondaryButton(view);
    }

    public void applyToSecondaryButton(final android.view.View view)
    {
        applySecondaryStyled(view);
    }
    public void bindLinkText(final android.view.View view)
    {
        applySecondaryStyled(view);
    }
    public void bindSecondaryButton(final android.view.View view)
    {
        applySecondaryStyled(view);
    }
    public void intoSecondary(final android.view.View view)
    {
        applySecondaryStyled(view);
    }
    public void applyHint(final android.view.View view)
    {
        applyHintStyled(view);
    }
    public void applyToInput(final android.view.View view)
    {
        applyHintStyled(view);
    }
    public void bindPlaceholder(final android.view.View view)
    {
        applyHintStyled(view);
    }

    public String asString()
    {
        return getValue();
    }
}
