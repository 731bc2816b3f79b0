/*
 * Keeps its PaymentOptionItemView children as a single-choice vertical group. Clicking an item
 * checks it, unchecks the others and reports it to the OptionSelectListener. Items are told apart
 * by the view ids that addOption gives them, so items should be added only through addOption.
 */
package com.obrito.plugin.payments.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class PaymentOptionGroupView extends LinearLayout implements PaymentOptionItemView.OnOptionClickListener {

    public interface OptionSelectListener {

        void onOptionSelected(PaymentOptionItemView optionItemView);

    }

    /**
     * Kept in the order items were added. Selection lookups and click handling walk this list.
     */
    public List<PaymentOptionItemView> options = new ArrayList<>();

    public OptionSelectListener optionSelectListener = null;

    public PaymentOptionGroupView(Context context) {
        this(context, null);
    }

    public PaymentOptionGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaymentOptionGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    public void addOption(PaymentOptionItemView item){
        item.setFocusable(false);
        options.add(item);
        addView(item);
        // The id is set after the add, so the first item gets 100, the second 101, and so on,
        // giving each option in the group its own id.
        item.setId(99 + options.size());
        item.setOnOptionClickListener(this);
    }

    @Override
    public void onOptionClick(PaymentOptionItemView clickedOption) {
        for (PaymentOptionItemView option : options) {

            // Options are matched by id rather than by reference.
            boolean isClicked = option.getId() == clickedOption.getId();

            option.setChecked(isClicked);
            if(isClicked && optionSelectListener != null) optionSelectListener.onOptionSelected(clickedOption);
            else if (!isClicked) option.setChecked(false);
        }
    }

    /**
     * Unchecks only the other options' radio buttons. The clicked item is left as it is and no
     * listener is called.
     */
    public void clearOtherSelections(PaymentOptionItemView clickedView) {
        for (PaymentOptionItemView option : options) {
            if(clickedView.getId() != option.getId()) option.radioButton.setChecked(false);
        }
    }

    public int getOptionCount() {
        return options.size();
    }

    /**
     * Indexes all child views, so it lines up with the options list only while addOption is the
     * only way children are added.
     */
    @SuppressWarnings("WeakerAccess")
    public PaymentOptionItemView getOption(int index) {
        return (PaymentOptionItemView) getChildAt(index);
    }


    public OptionSelectListener getOptionItemSelectListener() {
        return optionSelectListener;
    }

    /**
     * Returns the first checked option, or null when none is checked.
     */
    public PaymentOptionItemView getSelectedOption() {
        for (PaymentOptionItemView option : options) {
            if(option.isChecked()) return option;
        }
        return null;
    }

    public void setOptionItemSelectListener(OptionSelectListener optionSelectListener) {
        this.optionSelectListener = optionSelectListener;
    }

}
