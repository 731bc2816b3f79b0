package com.obrito.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.view.MarginLayoutParamsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the billing account's banks as radio buttons. A tap reports the bank id to the presenter.
 */
public class ViewAllBanksView extends LinearLayout {

    public BankAccountAdapter adapter;
    public ViewAllSourcesPresenter listener;
    public ConfigManager2 styler;
    public TextView headerLabel;

    public ViewAllBanksView(Context context) {
        this(context, null);
    }

    public ViewAllBanksView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewAllBanksView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    /**
     * Sets bank data to be displayed in the view.
     *
     * @param account the BillingAccount object containing bank data.
     */
    public void setBankData(BillingAccount account) {
        // A null account is ignored, and the current list stays on screen.
        if (account != null) {
            adapter.setAccounts(account.getBankAccounts());
            // The selection still shows even though it is set after setAccounts, because the
            // rebinding requested by notifyDataSetChanged happens on a later layout pass.
            // setSelectedBankId alone does not refresh rows.
            adapter.setSelectedBankId(account.getBankId());
        }
    }

    /**
     * Sets the ViewAllSourcesPresenter listener.
     *
     * @param listener the ViewAllSourcesPresenter listener to be set.
     */
    public void setListener(ViewAllSourcesPresenter listener) {
        this.listener = listener;
    }

    /**
     * Initializes the views of the layout.
     */
    public final void initViews() {
        inflate(getContext(), R.layout.sypi_view_all_banks_view, this);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOrientation(LinearLayout.VERTICAL);

        headerLabel = findViewById(R.id.view_all_banks_label);

        RecyclerView viewAllBankList = findViewById(R.id.view_all_banks_bank_list);
        adapter = new BankAccountAdapter();
        viewAllBankList.setAdapter(adapter);
        viewAllBankList.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * Applies the styling to the view using a content manager.
     *
     * @param styler the content manager responsible for styling.
     */
    public void applyStyle(ConfigManager2 styler) {
        if (styler == null) {
            return;
        }
        // Kept for view holders created from now on. Holders created before this call are built
        // with a null styler and stay unstyled.
        this.styler = styler;

        styler.getContent("payment", "viewAllSources", "header").bindHeader(headerLabel);
    }

    /**
     * Adapter for binding bank account data to the RecyclerView.
     */
    public class BankAccountAdapter extends RecyclerView.Adapter<BankAccountViewHolder> {

        public List<BankAccount> accounts;
        public String selectedBankId;

        /** Constructor to initialize the adapter.
         */
        public BankAccountAdapter() {
            accounts = new ArrayList<>();
            selectedBankId = "";
        }

        @Override
        public BankAccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.sypi_bank_account_item_view, parent, false);
            // styler may be null here if applyStyle has not run yet.
            return new BankAccountViewHolder(view, styler);
        }
        @Override
        public void onBindViewHolder(BankAccountViewHolder holder, int position) {
            BankAccount account = accounts.get(position);
            holder.bind(account.getNickNameWithLast4AccountNumbers(),
                    account.getBankId().equals(selectedBankId));
            // The click only reports the bank id. selectedBankId and the other rows are not
            // updated here.
            holder.radioButton.setOnClickListener((view) -> onAccountClicked(account, view));
        }

        /**
         * Sets the list of bank accounts to be displayed in the adapter.
         *
         * @param accounts the list of BankAccount objects to be set.
         */
        public void setAccounts(List<BankAccount> accounts) {
            synchronized (this) {
                this.accounts.clear();
                this.accounts = accounts;
            }
            // Called outside the lock, after the list reference is swapped.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return accounts.size();
        }

        /**
         * Sets the selected bank ID.
         *
         * @param selectedBankId the selected bank ID to be set.
         */
        public void setSelectedBankId(String selectedBankId) {
            this.selectedBankId = selectedBankId;
        }

        /**
         * With no listener, clicks are ignored.
         */
        public final void onAccountClicked(BankAccount bankAccount, View v) {
            if (listener != null) {
                listener.selectSource(bankAccount.getBankId());
            }
        }
    }

    /**
     * ViewHolder class for bank account items in the adapter.
     */
    public static class BankAccountViewHolder extends RecyclerView.ViewHolder {

        public AppCompatRadioButton radioButton;

        /**
         * Constructor to initialize the BankAccountViewHolder.
         *
         * @param itemView the View representing a bank account item.
         * @param styler the content manager responsible for styling.
         */
        public BankAccountViewHolder(View itemView, ConfigManager2 styler) {
            super(itemView);
            radioButton = itemView.findViewById(R.id.bank_account_name);
            applyMargins(radioButton);
            if (styler != null) {
                styler.getStyle().applyPrimaryCheck(radioButton);
            }
        }

        /**
         * Binds the bank account data to the ViewHolder.
         *
         * @param bankName    the name of the bank.
         * @param selected    indicates if the bank is selected or not.
         */
        public void bind(String bankName, boolean selected) {
            radioButton.setText(bankName);
            radioButton.setChecked(selected);
        }

        /**
         * Applies margins to the view.
         *
         * @param view the view to apply margins to.
         */
        public final void applyMargins(View view) {
            int marginSlide = view.getResources().getDimensionPixelSize(R.dimen.sypi_margin_horizontal);
            // Copies the button's current params, so only the start and end margins change. These
            // are equal, using sypi_margin_horizontal on both sides.
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
            MarginLayoutParamsCompat.setMarginStart(params, marginSlide);
            MarginLayoutParamsCompat.setMarginEnd(params, marginSlide);
            view.setLayoutParams(params);
        }
    }

}
