/*
 * Abstract base for full-screen cards. The constructor inflates a header, a card body and two
 * buttons; subclasses add their content to the body with addContent, and applyTheme styles the
 * parts. Clicks on either button go through onClick to the OnButtonClickListener set with
 * setListener.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

public abstract class FloatingCardView extends NestedScrollView implements View.OnClickListener
{
    public ImageView headerIcon;
    public TextView headerText;
    public TextView footerText;

    public View headerBackground;
    public int headerTintColor;

    public ConstraintLayout rootLayout;
    public CardView contentLayout;

    public AppCompatButton primaryButton;
    public AppCompatButton secondaryButton;

    public OnButtonClickListener listener;

    public FloatingCardView(@NonNull Context context)
    {
        this(context, null);
    }

    public FloatingCardView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public FloatingCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // Fills the parent, and setFillViewport stretches the content to the viewport height when
        // the content is shorter.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setFillViewport(true);
        // Inflation happens in the constructor, so contentLayout and both buttons exist before any
        // subclass constructor body runs.
        inflateLayout(context);
    }

    /**
     * Add a view to the 'body' area of the card.
     */
    public final void addContent(View child)
    {
        contentLayout.addView(child);
    }

    public View inflateLayout(Context context)
    {
        // With attachToRoot true, inflate returns this view, so the lookups below search its newly
        // added children.
        View view = LayoutInflater.from(context).inflate(R.layout.sypi_base_floating_card_view, this, true);

        rootLayout = view.findViewById(R.id.constraintLayout);
        headerBackground = view.findViewById(R.id.headerBackground);
        headerIcon = view.findViewById(R.id.headerIcon);
        headerText = view.findViewById(R.id.headerText);
        footerText = view.findViewById(R.id.footerText);
        contentLayout = view.findViewById(R.id.floatingContentLayout);
        primaryButton = view.findViewById(R.id.primaryButton);
        secondaryButton = view.findViewById(R.id.secondaryButton);

        // This view handles clicks for both buttons, and onClick tells them apart by identity.
        primaryButton.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);

        return view;
    }

    public void applyTheme(ConfigManager2 textProvider)
    {
        // A null provider leaves every style untouched.
        if(textProvider == null)
            return;

        FormStyle hstyles = textProvider.getStyles();

        hstyles.applyBackground(this);
        hstyles.applyPrimaryViewBackground(headerBackground);
        hstyles.applyOnPrimaryText(headerText);
        hstyles.applyOnSurfaceText(footerText);
        hstyles.applySurfaceBackground(contentLayout);
        // The primary button takes the secondary button style, and the secondary button takes the
        // tertiary style.
        hstyles.applySecondaryButton(primaryButton);
        hstyles.applyTertiaryButton(secondaryButton);
        // Stored for setHeaderIcon. Until applyTheme runs it is 0, a fully transparent colour, so
        // applyTheme must come before setHeaderIcon for the icon to be tinted visibly.
        headerTintColor = hstyles.getOnPrimaryColor();
    }

    /**
     * Sets the icon image resource.
     */
    public void setHeaderIcon(@DrawableRes int id)
    {
        // A resource ID of 0 is ignored and leaves the icon's visibility as it was.
        if(id != 0)
        {
            headerIcon.setImageResource(id);
            headerIcon.setImageTintList(ColorStateList.valueOf(headerTintColor));
            headerIcon.setVisibility(View.VISIBLE);
        }
    }

    public TextView getHeaderText()
    {
        return headerText;
    }

    public TextView getFooterText()
    {
        return footerText;
    }

    public AppCompatButton getPrimaryButton()
    {
        return primaryButton;
    }

    public AppCompatButton getSecondaryButton()
    {
        return secondaryButton;
    }

    public void setHeaderText(String text, String description)
    {
        // Null or empty text hides the header, and the description is applied only along with
        // visible text.
        if (!TextUtils.isEmpty(text))
        {
            headerText.setText(text);
            headerText.setContentDescription(description);
            headerText.setVisibility(VISIBLE);
        }
        else
        {
            headerText.setVisibility(GONE);
        }
    }
    
    public void setSecondaryVisible(boolean visible)
    {
        secondaryButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setListener(OnButtonClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onClick(View view)
    {
        // With no listener set, clicks on both buttons are ignored.
        if (listener != null)
        {
            if (view == primaryButton)
            {
                listener.onPrimaryClick(view);
            }
            else if (view == secondaryButton)
            {
                listener.onSecondaryClick(view);
            }
        }
    }

    public interface OnButtonClickListener
    {
        void onPrimaryClick(View v);

        /**
         * Defaults to a no-op, so a listener need only handle the primary button.
         */
        default void onSecondaryClick(View v)
        {
        }
    }

    public static float dpToPx(float dp) {
        return WebViewHelper.dpToPx(dp);
    }
}
