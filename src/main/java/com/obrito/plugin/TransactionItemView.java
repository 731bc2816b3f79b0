/*
 * A transaction row view that inflates its layout into itself, looks up its child views and fills
 * them from a Transaction. bind sets the icon, description, reformatted date, amount and status.
 * It shows up to two SKU detail lines when the feature flag allows, toggles the recurring-charge
 * block and then gives the amount, date and status views ids by row position. applyTheme, also
 * reached through applyContent, colours the views from the form style and sets the
 * recurring-charge text from content.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.Arrays;
import java.util.List;

public class TransactionItemView extends ConstraintLayout {

    public TextView tvDescription;
    public TextView tvDate;
    public TextView tvAmount;
    public ImageView ivStatusIcon;
    public TextView tvStatusText;
    public LinearLayout llStatusContainer;
    public ImageView ivIcon;
    public TextView tvSkuDetails1;
    public TextView tvSkuDetails2;
    public TextView tvRecurringCharge;
    public LinearLayout llRecurringChargeContainer;
    public View divider;

    public TransactionItemView(Context context) {
        this(context, null);
    }

    public TransactionItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransactionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor ends here, so the child view fields are set before any other method
        // can run.
        initViews(context);
    }

    public final void initViews(Context context) {
        // Inflating with this as the parent attaches the layout's views directly to this
        // ConstraintLayout.
        LayoutInflater.from(context).inflate(R.layout.sypi_transaction_item, this);
        // Adds 16 dp of top padding, converted to pixels and truncated to int.
        setPadding(0, (int)WebViewHelper.dpToPx(16.0f), 0, 0);
        // Focusable so the whole row can take focus.
        setFocusable(true);
        setFocusableInTouchMode(true);

        ivIcon = findViewById(R.id.ivIcon);
        tvDescription = findViewById(R.id.tvDescription);
        tvDate = findViewById(R.id.tvDate);
        tvAmount = findViewById(R.id.tvAmount);
        llStatusContainer = findViewById(R.id.llStatusContainer);
        ivStatusIcon = findViewById(R.id.ivStatusIcon);
        tvStatusText = findViewById(R.id.tvStatusText);
        tvSkuDetails1 = findViewById(R.id.tvSkuDetails1);
        tvSkuDetails2 = findViewById(R.id.tvSkuDetails2);
        tvRecurringCharge = findViewById(R.id.tvRecurringCharge);
        llRecurringChargeContainer = findViewById(R.id.llRecurringChargeContainer);
        divider = findViewById(R.id.divider);
    }

    public View getDivider() {
        return divider;
    }

    public ImageView getIvIcon() {
        return ivIcon;
    }

    public ImageView getIvStatusIcon() {
        return ivStatusIcon;
    }

    public LinearLayout getLlRecurringChargeContainer() {
        return llRecurringChargeContainer;
    }

    public LinearLayout getLlStatusContainer() {
        return llStatusContainer;
    }

    public TextView getTvAmount() {
        return tvAmount;
    }

    public TextView getTvDate() {
        return tvDate;
    }

    public TextView getTvDescription() {
        return tvDescription;
    }

    public TextView getTvRecurringCharge() {
        return tvRecurringCharge;
    }

    public TextView getTvSkuDetails1() {
        return tvSkuDetails1;
    }

    public TextView getTvSkuDetails2() {
        return tvSkuDetails2;
    }

    public TextView getTvStatusText() {
        return tvStatusText;
    }

    public void bind(Transaction transaction, int index, ConfigManager2 contentManager) {
        ivIcon.setImageResource(transaction.getTransactionType().getIconResId());
        tvDescription.setText(transaction.getDescription());
        // Reformats the effective date from the MM/dd/yyyy pattern to the MMM d, yyyy pattern.
        tvDate.setText(ViewAccessibility.reformatDate("MM/dd/yyyy", "MMM d, yyyy", transaction.getEffectiveDate()));
        tvAmount.setText(ViewAccessibility.formatCents(transaction.getAmount()));

        ivStatusIcon.setImageResource(transaction.getTransactionStatus().getIconRes());
        tvStatusText.setText(transaction.getTransactionStatus().getLabel());

        // SKU lines appear only when the skuDetails feature check (with false as its default)
        // passes and the transaction has non-empty details; otherwise both detail views are
        // hidden.
        if (contentManager.getFeatures().isEnabled("skuDetails", false) &&
                !TextUtils.isEmpty(transaction.getSkuDetails())) {
            // the first two lines go into the two detail views
            List<String> items = Arrays.asList(transaction.getSkuDetails().split("\n"));
            // Splitting on newline drops trailing empty strings, so e.g. Hat followed by a newline
            // gives one item: line one shows and line two is hidden; any lines after the second
            // are ignored.
            setSkuLine(items, tvSkuDetails1, 0);
            setSkuLine(items, tvSkuDetails2, 1);
        } else {
            tvSkuDetails1.setVisibility(GONE);
            tvSkuDetails2.setVisibility(GONE);
        }

        boolean isRecurring = transaction.getRecurringTransaction();
        setRecurringVisible(isRecurring);

        // Ids are assigned in a posted task that runs after the current UI work. Only rows 0, 1
        // and 2 get the numbered ids, e.g. index 1 gets the ids ending in 2; any other index keeps
        // the ids from the layout or from an earlier bind.
        post(()-> {
            // give each row's views an id by row position
            switch (index) {
                case 2:
                    tvAmount.setId(R.id.tvTransactionAmount3);
                    tvDate.setId(R.id.tvTransactionDate3);
                    tvStatusText.setId(R.id.tvTransactionStatus3);
                    break;
                case 1:
                    tvAmount.setId(R.id.tvTransactionAmount2);
                    tvDate.setId(R.id.tvTransactionDate2);
                    tvStatusText.setId(R.id.tvTransactionStatus2);
                    break;
                case 0:
                    tvAmount.setId(R.id.tvTransactionAmount1);
                    tvDate.setId(R.id.tvTransactionDate1);
                    tvStatusText.setId(R.id.tvTransactionStatus1);
                    break;
            }
        });
    }

    /**
     * Sets the contents for a skuDetail line
     *
     * @param list      array of text lines aka "sku data"
     * @param view      text view to hold the detail
     * @param itemIndex the array index for a particular detail
     */
    public final void setSkuLine(final List<String> list, final TextView view, final int itemIndex) {
        // A size of at least itemIndex + 1 means the index exists; e.g. a one-item list hides the
        // view for index 1.
        if (list.size() >= itemIndex + 1) {
            final String data = list.get(itemIndex);
            // An empty line, such as the middle one of A, blank, B, also hides its view.
            if (!TextUtils.isEmpty(data)) {
                view.setText(data);
                view.setVisibility(VISIBLE);
                return;
            }
        }
        view.setVisibility(GONE);
    }

    /**
     * Sets the visibility for the recurring charge logo and text
     * @param shouldDisplay whether to display or nix the information
     */
    public final void setRecurringVisible(Boolean shouldDisplay) {
        // The container and the text always share the same visibility.
        if (shouldDisplay) {
            llRecurringChargeContainer.setVisibility(VISIBLE);
            tvRecurringCharge.setVisibility(VISIBLE);
        } else {
            llRecurringChargeContainer.setVisibility(GONE);
            tvRecurringCharge.setVisibility(GONE);
        }
    }

    /**
     * Hides the view divider
     */
    public void hideDivider() {
        // Hides the divider with GONE, so it takes no space; nothing in this class shows it again.
        divider.setVisibility(GONE);
    }

    /**
     * Applies a style to the visual elements within the view
     * @param contentManager to style against
     */
    public void applyTheme(ConfigManager2 contentManager)  {
        final FormStyle style = contentManager.getStyles();

        // Style keys name palette roles: icons use primary, row text uses onSurface, the status
        // and recurring containers use quaternary, and status text uses onQuaternary.
        style.applyImageTint(ivIcon, "primary");
        style.applyTextColorKey(tvDescription, "onSurface");
        style.applyTextColorKey(tvDate, "onSurface");
        style.applyTextColorKey(tvAmount, "onSurface");
        style.applyBackgroundTint(llStatusContainer, "quaternary");
        style.applyBackgroundTint(llRecurringChargeContainer, "quaternary");
        style.applyImageTint(ivStatusIcon, "primary");
        style.applyTextColorKey(tvStatusText, "onQuaternary");
        style.applyQuaternaryBackground(divider);
        // The status text is further faded to 60% opacity on top of its colour.
        tvStatusText.setAlpha(0.6f);

        // recurring charge
        contentManager.getContent("activity", "transactionDetails", "recurringCharge")
                .applyToTextView(tvRecurringCharge);
    }

    public void applyContent(ConfigManager2 contentManager) {
        // Only delegates to applyTheme, so content and styling are applied together.
        applyTheme(contentManager);
    }
}
