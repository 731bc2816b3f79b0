/*
 * A row for one autopay payment option, made of a radio button, an optional fixed amount label, an
 * optional editable other-amount field and a quoted details text. Checking the radio reveals the
 * details and enables the amount field; unchecking hides them and resets the amount to zero cents.
 * Edits to the field pass through formatAmount before the AmountChangeListener hears of them, and
 * the same listener also receives the radio's check changes. applyTheme sets quoteColor, which
 * setDetailsText reads, so theming must come before the details text is set for the color to
 * apply.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.QuoteSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public class AutopayOptionView extends ConstraintLayout
{

    public TextView detailsText;
    public TextView amountText;
    public AmountChangeListener changeListener;
    public EditText otherAmountInput;
    public View otherAmountTouchArea;
    public RadioButton selectRadio;
    public int quoteColor = Color.LTGRAY;
    /**
     * Runs on every edit of otherAmountInput. It reformats first, then reports the field's
     * resulting text, not the raw edit, to the listener if one is set.
     */
    public final TextWatcher amountWatcher = new BaseTextWatcher()
    {

        @Override
        public void afterTextChanged(Editable editable)
        {
            formatAmount(editable);
            if(AutopayOptionView.this.changeListener != null)
            {
                changeListener.onAmountChanged(otherAmountInput.getText());
            }

        }
    };

    public AutopayOptionView(Context context)
    {
        this(context,null);
    }

    public AutopayOptionView(Context context, AttributeSet attrs)
    {
        this(context, attrs,0);
    }

    public AutopayOptionView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context,attrs,defStyleAttr);
        // attachToRoot is true, so the inflated children become direct children of this layout and
        // initViews can find them with findViewById.
        LayoutInflater.from(context).inflate(R.layout.sypi_autopay_option_view, this, true);
        int horizontal = getResources().getDimensionPixelSize(R.dimen.sypi_margin_small);
        setPadding(horizontal,0,horizontal,0);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        initViews();

    }

    /**
     * Every optional part starts hidden; setLabels, a checked radio and updateOtherAmount are what
     * make them visible.
     */
    public final void initViews()
    {
        selectRadio = findViewById(R.id.radioButton);
        selectRadio.setOnCheckedChangeListener(this::onOptionChecked);
        otherAmountInput = findViewById(R.id.rightInput);
        otherAmountInput.addTextChangedListener(amountWatcher);
        otherAmountInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        otherAmountInput.setVisibility(View.GONE);
        amountText = findViewById(R.id.tvRight);
        amountText.setVisibility(View.GONE);
        detailsText = findViewById(R.id.tvDetails);
        detailsText.setVisibility(View.GONE);
        otherAmountTouchArea = findViewById(R.id.rightInputTouchListener);
        otherAmountTouchArea.setOnClickListener(this::onOtherAmountClick);
        otherAmountTouchArea.setVisibility(View.GONE);
    }

    /**
     * An empty or null string hides the matching view instead of showing blank text.
     */
    public void setLabels(String option, String amount) {
        if (TextUtils.isEmpty(option)) {
            selectRadio.setVisibility(GONE);
        } else {
            selectRadio.setVisibility(VISIBLE);
            selectRadio.setText(option);
        }
        if (TextUtils.isEmpty(amount)) {
            amountText.setVisibility(GONE);
        } else {
            amountText.setVisibility(VISIBLE);
            amountText.setText(amount);
        }
    }

    public String getOtherAmount()
    {
        return otherAmountInput.getText().toString();
    }

    /**
     * The listener receives both radio check changes and formatted amount edits.
     */
    public void setOnCheckedChangeListener(AmountChangeListener listener)
    {
        changeListener = listener;
    }

    public void setDetailsPadding()
    {
        int detailsBottomPadding = getResources().getDimensionPixelSize(R.dimen.sypi_margin_medium_large);
        detailsText.setPadding(0,0,0,detailsBottomPadding);
    }

    /**
     * The touch area covers the disabled amount field, so a tap on it checks the radio, which then
     * enables the field through onOptionChecked.
     */
    public final void onOtherAmountClick(View v)
    {
        selectRadio.setChecked(true);
    }

    public void bind(ConfigManager2 config, ContentItem labelBinding)
    {
        applyTheme(config,false);
        setDetailsText(labelBinding.getValue(), labelBinding.getAccessibilityLabel());
    }

    public void applyTheme(ConfigManager2 config, boolean paymentDue)
    {
        FormStyle style = config.getStyles();
        style.applyPrimaryCheck(selectRadio);
        style.applyOnSurfaceText(detailsText);
        style.applyOnSurfaceText(amountText);
        style.applyEditTextTint(otherAmountInput, "onSurface");
        // paymentDue disables the radio; bind always passes false.
        selectRadio.setEnabled(!paymentDue);
        quoteColor = style.getQuaternaryColor();
    }

    public void setDetailsText(String detailsText, String accessibilityLabel)
    {
        SpannableString spannableString = new SpannableString(detailsText);
        // QuoteSpan built from a parcel to set its color, stripe width and gap
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(quoteColor);
        parcel.writeInt(getResources().getDimensionPixelSize(R.dimen.sypi_line_bold));
        parcel.writeInt(getResources().getDimensionPixelSize(R.dimen.sypi_margin_small));
        // Rewinds the parcel so the QuoteSpan constructor reads the three ints from the start, in
        // the order written: color, stripe width, gap.
        parcel.setDataPosition(0);
        QuoteSpan span = new QuoteSpan(parcel);
        // The span has already read its values by this point, so the parcel can go back to the
        // pool here.
        parcel.recycle();
        spannableString.setSpan(span,0,spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.detailsText.setText(spannableString);
        this.detailsText.setContentDescription(accessibilityLabel);

    }

    /**
     * The listener is told first, then visibility changes. The details show only when the radio is
     * checked and the details text is non-empty.
     */
    public void onOptionChecked(CompoundButton compoundButton, boolean isChecked)
    {
        if(changeListener != null)
        {
            changeListener.onCheckedChanged(compoundButton,isChecked);
        }
        if(isChecked && !TextUtils.isEmpty(detailsText.getText()))
        {
            detailsText.setVisibility(View.VISIBLE);
        }else
        {
            detailsText.setVisibility(View.GONE);
        }

        if(isChecked)
        {
            otherAmountTouchArea.setVisibility(GONE);
            otherAmountInput.setEnabled(true);
            otherAmountInput.requestFocus();
            ViewAccessibility.showKeyboard(otherAmountInput);

        }else
        {
            otherAmountTouchArea.setVisibility(View.VISIBLE);
            // Resetting the text runs amountWatcher, so the listener also gets an amount change
            // for the zero value.
            otherAmountInput.setText(ViewAccessibility.formatCents(0));
            otherAmountInput.setEnabled(false);
            otherAmountInput.clearFocus();
            ViewAccessibility.hideCurrentKeyboard();
        }
    }

    public void setChecked(boolean checked)
    {
        selectRadio.setChecked(checked);
    }

    /**
     * The amount is in cents and is passed to formatCents. When shown, the field is editable only
     * if the radio is already checked; otherwise the touch area sits over it, so a tap selects the
     * option first.
     */
    public void updateOtherAmount(boolean show, int amount)
    {
        if(show)
        {
            otherAmountInput.setVisibility(View.VISIBLE);
            otherAmountInput.setText(ViewAccessibility.formatCents(amount));
            if(selectRadio.isChecked())
            {
                otherAmountInput.setEnabled(true);
                otherAmountTouchArea.setVisibility(GONE);
            }else
            {
                otherAmountInput.setEnabled(false);
                otherAmountTouchArea.setVisibility(View.VISIBLE);
            }

        }else
        {
            otherAmountInput.setVisibility(View.GONE);
        }

    }

    public void formatAmount(Editable input)
    {
        // The watcher is detached while the text is rewritten, since setText would otherwise fire
        // afterTextChanged again and loop. It is reattached at the end.
        otherAmountInput.removeTextChangedListener(amountWatcher);
        String entered = input.toString();
        String formatted = ViewAccessibility.normalizeCurrency(entered);
        // A null result from normalizeCurrency leaves the typed text unchanged; otherwise the
        // cursor moves to the end of the new text.
        if(formatted != null)
        {
            otherAmountInput.setText(formatted);
            otherAmountInput.setSelection(formatted.length());
        }
        otherAmountInput.addTextChangedListener(amountWatcher);
    }

    public interface AmountChangeListener extends CompoundButton.OnCheckedChangeListener
    {
        void onAmountChanged(Editable editable);
    }
}
