/*
 * Editable payment-amount row: it swaps in a layout that has an amount input, an error message and
 * a button, and switches the row to custom mode so that checking it shows the input and opens the
 * keyboard. The base constructor already inflates this layout through the overridden inflateView,
 * so the constructor body here only looks up the extra views and sets the mode.
 */
package com.obrito.plugin.payments.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.obrito.plugin.ConfigManager2;
import com.obrito.plugin.R;
import com.obrito.plugin.WebViewHelper;

// Payment Option view with Edit Button
public class EditOptionView extends PaymentOptionItemView {

    public EditOptionView(Context context) {
        this(context, null);
    }

    public EditOptionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mode = OptionMode.MODE_CUSTOM;

        errorMessageView = findViewById(R.id.errorMessageText);
        errorMessageView.setVisibility(GONE);

        // This is looked up under the same id the base class uses for its right label, and both
        // searches start from this layout, so the button and rightLabel are the same view here.
        rightButton = findViewById(R.id.rightLabel);
        rightButton.setOnClickListener(this);
    }

    @Override
    public View inflateView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.sypi_payment_option_edit_view, this, true);
    }

    @Override
    public void applyTheme(ConfigManager2 styler) {
        styler.getStyles().applyPrimaryCheck(getLeftRadioButton());
        styler.getStyles().applyPrimaryButton(rightButton);

        getRightEditText().setTextColor(styler.getStyles().getTextColor("onSurface", Color.BLACK));

        int errorColor = styler.getStyles().getErrorColor();
        int iconSize = (int) WebViewHelper.dpToPx(19);
        Drawable icon = getResources().getDrawable(R.drawable.sypi_ic_error);
        icon.setBounds(0, 0, iconSize, iconSize);
        icon.setTint(errorColor);
        errorMessageView.setCompoundDrawables(icon, null, null, null);
        errorMessageView.setTextColor(errorColor);
        styler.getContent("autopay", "enrollment", "minimumAmountErrorMessage").applyError(errorMessageView);
    }

    public AppCompatButton rightButton;
    public TextView errorMessageView;

    public void setRightButtonViewVisibility(int visibility) {
        rightButton.setVisibility(visibility);
    }

}
