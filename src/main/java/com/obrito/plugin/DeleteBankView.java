/*
 * Lists a billing account's bank accounts so one can be chosen for deletion, or shows an empty
 * message and an add button when there are none. Taps go to the EditBanksPresenter set with
 * setListener: a row tap requests deletion of that row's account, and the add button requests a
 * new bank. bindTracking must set a tracker with styles before any rows are created, because each
 * view holder styles its text through tracker.getStyles().
 */
package com.obrito.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class DeleteBankView extends LinearLayout {

    public BillingAccount bankState;
    public TextView emptyMessage;
    public AppCompatButton addButton;
    public RecyclerView bankList;
    public LinearLayout accountLayout;
    public View divider;

    public BankAccountAdapter adapter;

    public EditBanksPresenter listener;
    public ConfigManager2 tracker;

    public DeleteBankView(Context context) {
        this(context, null);
    }

    public DeleteBankView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeleteBankView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Runs from the constructor, so the adapter and child views exist before updateBanks or
     * bindTracking can be called.
     */
    public final void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.sypi_delete_bank, this, true);
        bankList = findViewById(R.id.delete_banks_bank_list);
        emptyMessage = findViewById(R.id.tv_no_bank);
        addButton = findViewById(R.id.btn_add_new_bank);
        divider = findViewById(R.id.dividerView);
        accountLayout = findViewById(R.id.bankAccountLayout);
        adapter = new BankAccountAdapter();
        bankList.setAdapter(adapter);
        bankList.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public void setListener(EditBanksPresenter presenter) {
        listener = presenter;
    }

    /**
     * The tracker is stored even when null. With a null tracker or no styles, the method returns
     * early, so the add button gets no click listener and no text or styling is applied.
     */
    public void bindTracking(ConfigManager2 tracker) {
        this.tracker = tracker;
        if (tracker == null || tracker.getStyles() == null) {
            return;
        }
        tracker.getContent("payment", "editBanks", "deleteBank", "emptyBankMessage").applyToText(emptyMessage);
        tracker.getContent("payment", "editBanks", "deleteBank", "addBankButton").applyToButton(addButton);
        addButton.setOnClickListener(addBankClickListener);
        this.tracker.getStyles().styleContainer(accountLayout);
    }

    /**
     * bankState must be non-null because its accounts are read at once. The empty-state views are
     * shown together only when the adapter ends up with zero items, and are hidden otherwise.
     */
    public void updateBanks(BillingAccount bankState) {
        this.bankState = bankState;
        if (adapter != null) {
            adapter.setAccounts(bankState.getBankAccounts());
            if (adapter.getItemCount() > 0) {
                emptyMessage.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }
            else {
                emptyMessage.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Does nothing until a presenter is set, so clicks before setListener are dropped.
     */
    public OnClickListener addBankClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onAddNewBank();
            }
        }
    };

    public class BankAccountAdapter extends RecyclerView.Adapter<BankAccountAdapter.BankAccountViewHolder> {

        public List<BankAccount> accounts = new ArrayList<>();

        /**
         * Copies the items into the adapter's own list under a lock on the adapter, then refreshes
         * every row outside the lock.
         */
        public void setAccounts(List<BankAccount> items) {
            synchronized (BankAccountAdapter.this) {
                accounts.clear();
                accounts.addAll(items);
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public BankAccountViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.sypi_delete_bank_account_item, parent, false);
            return new BankAccountViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull BankAccountViewHolder holder, int position) {
            // The account is captured for this bind. Because each bind replaces the click
            // listener, a recycled row always deletes the account it currently shows.
            final BankAccount account = accounts.get(position);
            holder.setName(account.getNickNameWithLast4AccountNumbers());
            holder.nameView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onDeleteRequested(account);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return accounts.size();
        }

        public class BankAccountViewHolder extends RecyclerView.ViewHolder {

            public TextView nameView;

            public BankAccountViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.delete_bank_account_name);
                tracker.getStyles().styleText(nameView);
            }

            /**
             * Prefixes the content description with "Delete" so accessibility services announce
             * the row's action along with the account name.
             */
            public void setName(String name) {
                nameView.setContentDescription("Delete " + name);
                nameView.setText(name);
            }
        }
    }
}
