/*
 * Shows the screen where a user picks which phone number gets a one-time passcode and how it is
 * delivered, then reports the choice through OtpDeliveryListener. The constructor inflates the
 * layout and wires the Next and Cancel buttons. bind then styles the texts and buttons from
 * ConfigManager2 content under otp/delivery, shows or hides the step indicator, and calls
 * populateOptions and setPhoneHelpText. populateOptions builds one radio button per option with
 * sequential ids, and getPhoneNumberId and getDeliveryMethodId map the checked id back to an array
 * index, so the arrays and the buttons must stay in step.
 */
package com.obrito.plugin.otp;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.NestedScrollView;
import androidx.core.widget.TextViewCompat;

import com.dynatrace.android.callback.Callback;
import com.obrito.plugin.ConfigManager2;
import com.obrito.plugin.FormStyle;
import com.obrito.plugin.R;
import com.obrito.plugin.TextEndIgnoringMovementMethod;
import com.obrito.plugin.otp.OtpPhoneAndDeliveryMethods.MethodOrOption;
import com.obrito.plugin.widget.StepProgressGroup;

import java.util.List;

public class OtpDeliveryView extends FrameLayout {

    final public NestedScrollView contentLayout;
    final public RadioGroup phoneGroup;
    final public AppCompatButton nextButton;
    final public AppCompatButton cancelButton;
    final public TextView headerText;
    final public TextView phoneLabel;
    final public TextView disclaimerLabel;
    final public TextView deliveryLabel;
    final public RadioGroup deliveryGroup;
    final public TextView phoneHelpText;
    final public ProgressBar progressBar;
    final public StepProgressGroup stepProgress;
    /**
     * Stays empty until setPhoneHelpText reads the otp phoneNumber business rule; getPhoneNumber
     * returns it.
     */
    public String phoneNumber = "";
    /**
     * Index i matches the phone radio button with id 43 + i, and the delivery array likewise uses
     * 33 + i; while an array is null the matching id getter returns null.
     */
    public MethodOrOption[] phoneOptions;
    public MethodOrOption[] deliveryOptions;

    public OtpDeliveryView(Context context) {
        this(context, null, 0);
    }

    public OtpDeliveryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Match-parent params make the view fill whatever container it is added to.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LayoutInflater inflate = LayoutInflater.from(context);
        // Inflating with attachToRoot true adds the layout's children straight into this
        // FrameLayout, so the lookups below search this view's own tree.
        View root = inflate.inflate(R.layout.sypi_otp_delivery_view, this, true);

        contentLayout = root.findViewById(R.id.contentLayout);
        phoneGroup = root.findViewById(R.id.phoneNumberGroup);
        nextButton = root.findViewById(R.id.btnNext);
        cancelButton = root.findViewById(R.id.btnCancel);
        headerText = root.findViewById(R.id.tvHeader);
        phoneLabel = root.findViewById(R.id.tvSelectPhoneNumberLabel);
        disclaimerLabel = root.findViewById(R.id.tvDisclaimerLabel);
        deliveryLabel = root.findViewById(R.id.tvDeliveryMethodLabel);
        deliveryGroup = root.findViewById(R.id.deliveryGroup);
        phoneHelpText = root.findViewById(R.id.tvPhoneHelpLabel);
        progressBar = root.findViewById(R.id.progressBar);
        stepProgress = root.findViewById(R.id.stepProgressGroup);

        // The click listeners are field initializers, so they are already assigned when the
        // constructor body runs here.
        nextButton.setOnClickListener(nextClickListener);

        cancelButton.setOnClickListener(cancelClickListener);
    }

    public void bind(ConfigManager2 contentManager,
                     MethodOrOption[] phoneOptions, MethodOrOption[] deliveryOptions,
                     List progressSteps) {
        contentManager.getContent("otp", "delivery", "header").applyTo(headerText);

        contentManager.getContent("otp", "delivery", "phoneTitle").applyTo(phoneLabel);

        contentManager.getContent("otp", "delivery", "deliveryTitle").applyTo(deliveryLabel);

        contentManager.getContent("otp", "delivery", "footerText").applyTo(disclaimerLabel);

        contentManager.getContent("otp", "delivery", "continueButton").applyPrimaryButton(nextButton);

        contentManager.getContent("otp", "delivery", "cancelButton").applySecondaryButton(cancelButton);

        // Tints the labels' compound drawables with the on-background color so their icons match
        // the surrounding text.
        TextViewCompat.setCompoundDrawableTintList(phoneLabel, ColorStateList.valueOf(contentManager.getStyles().getOnBackgroundColor()));
        TextViewCompat.setCompoundDrawableTintList(deliveryLabel, ColorStateList.valueOf(contentManager.getStyles().getOnBackgroundColor()));
        contentManager.getStyles().applyIndeterminateTint(progressBar);
        contentManager.getStyles().applyOnBackgroundText(phoneHelpText);
        contentManager.getStyles().applyBackground(this);

        // A null step list hides the step indicator; otherwise the steps are bound with 1 as the
        // step argument and the indicator is shown.
        if (progressSteps != null) {
            stepProgress.bindSteps(contentManager, progressSteps, 1);
            stepProgress.setVisibility(VISIBLE);
        } else {
            stepProgress.setVisibility(GONE);
        }

        populateOptions(contentManager, phoneOptions, deliveryOptions);
        setPhoneHelpText(contentManager);
    }

    /**
     * showLoading and hideLoading are opposites: exactly one of the progress bar and the scrolling
     * content is visible after either call.
     */
    public void showLoading() {
        progressBar.setVisibility(VISIBLE);
        contentLayout.setVisibility(GONE);
    }

    public String getDeliveryMethodId() {

        if (deliveryOptions == null) {
            return null;
        }

        // Delivery radio button ids start at 33
        int deliveryOptionId = deliveryGroup.getCheckedRadioButtonId();
        // Example: a checked id of 35 gives index 2, so deliveryOptions[2] is used; with nothing
        // checked RadioGroup reports -1, which gives -34 and falls through to null.
        deliveryOptionId -= 33;

        if (deliveryOptionId >= 0 && deliveryOptionId < deliveryOptions.length) {
            return deliveryOptions[deliveryOptionId].getMethodId();
        }

        return null;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPhoneNumberId() {

        if (phoneOptions == null) {
            return null;
        }

        // Phone number radio button ids start at 43
        int methodId = phoneGroup.getCheckedRadioButtonId();
        // The first phone button, id 43, maps to index 0; an id outside the array's range returns
        // null.
        methodId -= 43;

        if (methodId >= 0 && methodId < phoneOptions.length) {
            return phoneOptions[methodId].getMethodId();
        }

        return null;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only the Bundle built by onSaveInstanceState is unwrapped; any other state goes to the
        // superclass unchanged. Only the option arrays come back here, not the radio buttons.
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }

        Bundle bundle = (Bundle) state;
        deliveryOptions = (MethodOrOption[]) bundle.getSerializable("current_delivery_num_item");
        phoneOptions = (MethodOrOption[]) bundle.getSerializable("current_phone_num_item");
        state = bundle.getParcelable("saved_instance");
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The superclass state is nested under its own key so onRestoreInstanceState can pull it
        // out and hand it back to super.
        bundle.putParcelable("saved_instance", super.onSaveInstanceState());
        bundle.putSerializable("current_delivery_num_item", deliveryOptions);
        bundle.putSerializable("current_phone_num_item", phoneOptions);
        return bundle;
    }

    public int linkColor = Color.BLUE;

    /**
     * Tapping the contact link in the help text calls listener.onHelp. The link is drawn without
     * an underline, in the linkColor field.
     */
    public final ClickableSpan linkSpan = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onHelp();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
            ds.setColor(linkColor);
        }
    };

    /**
     * May be null; each click handler and the link span check it before calling it.
     */
    public OtpDeliveryListener listener = null;

    public void setListener(OtpDeliveryListener listener) {
        this.listener = listener;
    }

    public final void setPhoneHelpText(ConfigManager2 contentManager) {
        String helpTitle = contentManager.getContent("otp", "delivery", "phoneHelpTitle").getValue();
        String helpLink = contentManager.getContent("otp", "delivery", "contactUs").getValue();

        phoneNumber = contentManager.getBusinessRules().getRule("constants", "phoneNumber", "otp");
        // The title and link are joined by one space. For example, "Need help?" and "Contact us"
        // give a link span from 11 to 21.
        String allText = String.format("%s %s", helpTitle, helpLink);

        if (TextUtils.isEmpty(allText)) {
            return;
        }

        phoneHelpText.setText(allText);
        // The span is applied only when the link text is non-empty. indexOf takes its first
        // occurrence, so if the title also contains that text the span lands in the title.
        if (!TextUtils.isEmpty(helpLink) && allText.contains(helpLink)) {

            int linkColor = contentManager.getStyles().getLinkColor();
            int linkStart = allText.indexOf(helpLink);
            int linkEnd = linkStart + helpLink.length();

            phoneHelpText.setMovementMethod(new TextEndIgnoringMovementMethod());
            ConfigManager2.applySpan(phoneHelpText, linkStart, linkEnd, linkColor, linkSpan);
        }
    }

    public final void populateOptions(ConfigManager2 contentManager,
                                      MethodOrOption[] phoneOptions, MethodOrOption[] deliveryOptions) {
        // The arrays are stored even when one is null. In that case the method returns before
        // touching the groups, so the buttons already shown stay in place.
        this.phoneOptions = phoneOptions;
        this.deliveryOptions = deliveryOptions;

        if (phoneOptions == null || deliveryOptions == null) {
            return;
        }

        // The checks are cleared before the buttons are removed so no stale checked id remains.
        // removeAllViewsInLayout does not request a layout itself, hence the explicit
        // requestLayout calls.
        phoneGroup.clearCheck();
        deliveryGroup.clearCheck();
        phoneGroup.removeAllViewsInLayout();
        deliveryGroup.removeAllViewsInLayout();
        phoneGroup.requestLayout();
        deliveryGroup.requestLayout();

        int phoneNumId = 43;
        for (MethodOrOption phoneMethod : this.phoneOptions) {
            String label = phoneMethod.getLabel();
            RadioButton radioButton = createRadioButton(phoneNumId++, label, contentManager.getStyles());
            phoneGroup.addView(radioButton);
        }

        // Preselects the first phone option. With an empty array no button has id 43, so nothing
        // ends up checked.
        phoneGroup.check(43);

        int deliveryMethodId = 33;
        for (MethodOrOption deliveryMethod : this.deliveryOptions) {
            String label = deliveryMethod.getLabel();
            RadioButton radioButton = createRadioButton(deliveryMethodId++, label, contentManager.getStyles());
            deliveryGroup.addView(radioButton);
        }

        deliveryGroup.check(33);
    }

    public final View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The Callback enter and exit hooks bracket the click. Exit sits in finally so it
            // still runs if onContinue throws; the cancel listener follows the same pattern.
            Callback.onClick_enter(v);
            try {
                if (listener != null) {
                    listener.onContinue();
                }
            } finally {
                Callback.onClick_exit();
            }
        }
    };

    public final View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Callback.onClick_enter(v);
            try {
                if (listener != null) {
                    listener.onCancel();
                }
            } finally {
                Callback.onClick_exit();
            }
        }
    };

    public interface OtpDeliveryListener {
        void onContinue();

        void onCancel();

        void onHelp();
    }

    public void hideLoading() {
        progressBar.setVisibility(GONE);
        contentLayout.setVisibility(VISIBLE);
    }

    public RadioButton createRadioButton(int id, String label, FormStyle styles) {
        // The themed context supplies the radio button style, and defStyleAttr is 0 so no other
        // default style attribute applies. The caller's id makes getCheckedRadioButtonId usable as
        // an index source.
        AppCompatRadioButton button = new AppCompatRadioButton(new ContextThemeWrapper(getContext(), R.style.sypi_defaultRadioButton_WithText), null, 0);
        button.setId(id);
        button.setText(label);
        styles.applyPrimaryCheck(button);
        return button;
    }
}
