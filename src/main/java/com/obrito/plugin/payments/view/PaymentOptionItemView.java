/*
 * One selectable row in a payment-amount list, with a radio button on the left and, on the right,
 * either a fixed amount label or an amount input. The constructors call setupViews, which gets its
 * layout from the overridable inflateView, so a subclass can supply a different layout before its
 * own constructor body runs. Checking a row in custom mode reveals and focuses the input and opens
 * the keyboard, and every edit of the input is rewritten in currency form. When the radio becomes
 * checked and the row sits in a PaymentOptionGroupView, that group is asked to clear the other
 * rows.
 */
package com.obrito.plugin.payments.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.obrito.plugin.ConfigManager2;
import com.obrito.plugin.R;
import com.obrito.plugin.ViewAccessibility;

public class PaymentOptionItemView extends RelativeLayout implements View.OnClickListener {

    public enum OptionMode {
        MODE_DEFAULT, MODE_CUSTOM;

        static public OptionMode[] allModes() {
            return new OptionMode[] {MODE_DEFAULT, MODE_CUSTOM};
        }
    }

    public PaymentOptionItemView(Context context) {
        this(context, null);
    }

    public PaymentOptionItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaymentOptionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    /**
     * Tracks the last value passed to setChecked; radio changes made by touch do not update it.
     */
    public boolean checked = false;
    public AppCompatRadioButton radioButton;
    public TextView rightLabel;
    public AppCompatEditText rightInput;
    public OptionMode mode = OptionMode.MODE_DEFAULT;
    /**
     * Runs from the constructor before any subclass field initializer or constructor body, so an
     * override must not read subclass fields.
     */
    public View inflateView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.sypi_payment_option_item_view, this, true);
    }

    public void applyTheme(ConfigManager2 styler) {
        if (styler == null) {
            return;
        }
        styler.getStyles().applyPrimaryCheck(getLeftRadioButton());
        styler.getStyles().applyOnSurfaceText(getRightTextView());
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public void clearFocus() {
        rightInput.clearFocus();
        super.clearFocus();
    }

    public void setOption(int index, String leftKey, String rightKey) {
        setOptionWithHint(index, leftKey, rightKey, null);
    }

    public void setOptionWithHint(int index, String leftKey, String rightKey, String hint) {
        // An empty left text hides the radio, which also makes setChecked skip its visual update.
        // The hint is applied only when right text is present. The ids are offset per row so that
        // the radio and input ids differ: index 2 gives 100002 and 200002.
        this.index = index;
        if (TextUtils.isEmpty(leftKey)) {
            radioButton.setVisibility(GONE);
        }
        else {
            radioButton.setVisibility(VISIBLE);
            radioButton.setText(leftKey);
        }
        if (TextUtils.isEmpty(rightKey)) {
            rightLabel.setVisibility(GONE);
        }
        else {
            rightLabel.setVisibility(VISIBLE);
            rightLabel.setText(rightKey);
            rightInput.setHint(hint);
        }
        radioButton.setId(index + 100000);
        rightInput.setId(index + 200000);
    }

    /**
     * set selected|deselected for this radio option item
     */
    public void setChecked(boolean check) {
        // The radio is updated only when it is visible. Once a checked custom row hides the label,
        // it stays hidden, because unchecking only hides the keyboard and drops focus without
        // showing the label again.
        checked = check;
        if (radioButton != null && radioButton.getVisibility() == View.VISIBLE) {
            radioButton.setChecked(check);
            if (mode == OptionMode.MODE_CUSTOM && check) {
                rightInput.setVisibility(View.VISIBLE);
                rightInput.requestFocus();
                ViewAccessibility.showKeyboard(rightInput);
                rightLabel.setVisibility(View.GONE);
            }
            else {
                ViewAccessibility.hideCurrentKeyboard();
                rightInput.clearFocus();
            }
        }
    }

    public int getIndex() {
        return index;
    }

    public String getLeftItemViewText() {
        if (radioButton != null && radioButton.getVisibility() == View.VISIBLE) {
            return radioButton.getText().toString();
        }
        else {
            return null;
        }
    }

    public AppCompatRadioButton getLeftRadioButton() {
        return radioButton;
    }
    public OptionMode getMode() {
        return mode;
    }

    public void setMode(OptionMode mode) {
        this.mode = mode;
    }

    public EditText getRightEditText() {
        return rightInput;
    }

    public String getRightItemViewText() {
        // Custom rows report what the user typed rather than the label text.
        if (mode == OptionMode.MODE_DEFAULT) {
            return rightLabel.getText().toString();
        }
        else {
            return rightInput.getText().toString();
        }
    }

    public TextView getRightTextView() {
        return rightLabel;
    }

    public OnOptionClickListener optionClickListener = null;

    /**
     * Every touch on the row, including touches aimed at its children, first goes through the
     * row's own onTouchEvent so its click handling sees it. Returning false lets the child still
     * receive the event.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        onTouchEvent(event);
        return false;
    }

    public interface OnOptionClickListener {
        public void onOptionClick(PaymentOptionItemView optionItemView);
    }

    public void setOnOptionClickListener(OnOptionClickListener onOptionClickListener) {
        optionClickListener = onOptionClickListener;
    }

    @Override
    public void onClick(View v) {
        if (optionClickListener != null) {
            optionClickListener.onOptionClick(this);
        }
    }

    public final void setupViews() {
        View rootView = inflateView(getContext());

        radioButton = rootView.findViewById(R.id.radioButton);
        rightLabel = rootView.findViewById(R.id.rightLabel);
        rightInput = rootView.findViewById(R.id.rightInput);
        rightInput.setBackground(null);
        // Consuming all touches on the input keeps taps from moving the cursor or opening the
        // keyboard directly; focus and keyboard come from setChecked.
        rightInput.setOnTouchListener((v, event) -> {
            return true;
        });
        rightInput.setFocusable(true);
        rightInput.setFocusableInTouchMode(true);
        setOnClickListener(this);
        rightInput.getPaint().setUnderlineText(true);
        rightInput.addTextChangedListener(inputWatcher);
        rightInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // only process when the radio button is checked
            if (isChecked && getParent() instanceof PaymentOptionGroupView) {
                ((PaymentOptionGroupView) getParent()).clearOtherSelections(PaymentOptionItemView.this);
            }
        });
    }

    public final TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Removes itself before rewriting the text so its own setText does not re-enter it, moves
        // the cursor to the end of the normalized string, and then reattaches. Any error thrown
        // along the way is swallowed.
        public void afterTextChanged(Editable s) {
            try {
                rightInput.removeTextChangedListener(this);
                String currString = s.toString();
                String normalizedString = ViewAccessibility.normalizeCurrency(currString);
                rightInput.setText(normalizedString);
                rightInput.setSelection(rightInput.getText().length());
                rightInput.addTextChangedListener(this);
            }
            catch (Throwable error) {
                // Intentionally left blank
            }
        }
    };

    /**
     * Row position set by setOptionWithHint and read by getIndex; it is 0 until then.
     */
    public int index;
}
