/*
 * Builds the add-bank form from an inflated layout, fills its labels and styles from the remote
 * content source, and attaches one regex validator per input field. Every field shares a single
 * text watcher that re-checks all four validators on each edit and enables the done button only
 * when all of them pass. The account and confirm-account validators are linked to each other, and
 * the done button hands off to the presenter's saveBank. Entered text can be captured into a
 * four-item list with saveValues and written back later with restoreValues.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.obrito.plugin.widget.edittext.RegexValidator;
import com.obrito.plugin.widget.edittext.SyfEditText;

import java.util.ArrayList;

/**
 * This class represents the view of the form used to add bank accounts in the bank editor screen.
 * It has 4 text inputs for Routing number Account number Confirm account number and nick name of
 * the bank.
 */
public class BankAccountFormView extends LinearLayout implements View.OnClickListener,
        View.OnFocusChangeListener {

    /**
     * Receives saveBank when the done button is tapped; while this is null, taps do nothing.
     */
    public EditBanksPresenter listener;
    /**
     * Created lazily by getFormValidator and then reused, so every field registers the same
     * watcher instance.
     */
    public TextWatcher formValidator;
    public LinearLayout detailsCard;
    public SyfEditText routingNumberField;
    public SyfEditText accountNumberField;
    public SyfEditText confirmAccountNumberField;
    public SyfEditText nicknameField;
    public TextView headerView;
    public ImageView checkImage;
    public View background;
    public TextView legalTextView;
    public AppCompatButton doneButton;
    /**
     * Holds field text in a fixed order: routing number, account number, confirm account number,
     * nickname.
     */
    public ArrayList<String> values = new ArrayList<>();

    public BankAccountFormView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * The layout is inflated with this view as its root, so findViewById can be called on this
     * directly afterwards; every lookup below depends on those ids being present in that layout.
     */
    public final void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.sypi_payment_addbank, this, true);
        background = this.findViewById(R.id.addBankBackground);
        detailsCard = this.findViewById(R.id.bankAccountDetailsCard);
        checkImage = this.findViewById(R.id.addBankCheckImage);
        headerView = this.findViewById(R.id.bankAccountDetailsHeader);
        routingNumberField = this.findViewById(R.id.etRoutingNumber);
        accountNumberField = this.findViewById(R.id.etAccountNumber);
        confirmAccountNumberField = this.findViewById(R.id.etConfirmAccountNumber);
        nicknameField = this.findViewById(R.id.etNickname);
        legalTextView = this.findViewById(R.id.tvLegalText);
        doneButton = this.findViewById(R.id.btnDone);
        doneButton.setOnClickListener(this);
    }

    /**
     * Only clicks from the done button act, and only once a listener has been set.
     */
    @Override
    public void onClick(View view) {
        if (listener != null && view == doneButton)
            listener.saveBank();
    }

    public void setListener(EditBanksPresenter listener) {
        this.listener = listener;
    }

    /**
     * When the config or its styles are missing, nothing is styled and no validators or watchers
     * are attached, so the done button is never re-evaluated by typing.
     */
    public void bindStrings(ConfigManager2 accApi) {
        if (accApi!= null&&accApi.getStyles() != null) {
            // The check image starts hidden; onFocusChange shows it later.
            checkImage.setVisibility(GONE);
            String checkImageDesc = this.getResources().getString(R.string.sypi_add_bank_check_image_description);
            checkImage.setContentDescription(checkImageDesc);
            accApi.getStyles().applyBackground(background);
            accApi.getStyles().applyCard(detailsCard);

            accApi.getContent("payment", "editBanks", "addBank", "header").applyTo(headerView);
            accApi.getContent("payment", "editBanks", "addBank", "routingNumberPlaceholder").applyTo(routingNumberField);
            accApi.getContent("payment", "editBanks", "addBank", "accountNumberPlaceholder").applyTo(accountNumberField);
            accApi.getContent("payment", "editBanks", "addBank", "confirmAccountNumberPlaceholder").applyTo(confirmAccountNumberField);
            accApi.getContent("payment", "editBanks", "addBank", "nicknamePlaceholder").applyTo(nicknameField);
            accApi.getContent("payment", "editBanks", "addBank", "legalText").applyTo(legalTextView);
            accApi.getContent("payment", "editBanks", "addBank", "doneButton").applyToButton(doneButton);

            // Each configure call below both validates its field and registers the shared watcher,
            // so all four must run for updateDoneButtonState to react to edits in every field.
            AddBankStrings strings = new AddBankStrings(accApi);
            configureRoutingField(routingNumberField, strings);
            configureAccountField(accountNumberField, strings);
            configureConfirmField(confirmAccountNumberField, strings);
            configureNicknameField(nicknameField, strings);
        }
    }

    public String getAccountConfirmNumber() {
        return confirmAccountNumberField.getTextAsString();
    }

    public String getAccountNumber() {
        return accountNumberField.getTextAsString();
    }

    /**
     * Lazily builds one watcher and returns that same instance on every later call.
     */
    public TextWatcher getFormValidator() {
        if (formValidator == null) {
            formValidator = new BaseTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updateDoneButtonState();
                }
            };
        }
        return formValidator;
    }

    /**
     * The done button is enabled only when all four fields pass their validators; any failing
     * field keeps it disabled.
     */
    public void updateDoneButtonState() {
        boolean enabled = routingNumberField.isValid()
                && accountNumberField.isValid()
                && confirmAccountNumberField.isValid()
                && nicknameField.isValid();
        doneButton.setEnabled(enabled);
    }

    public String getNickName() {
        return nicknameField.getTextAsString();
    }

    public String getRoutingNumber() {
        return routingNumberField.getTextAsString();
    }

    /**
     * This reads the confirmAccountNumberField member rather than a parameter, so that field must
     * already exist from initViews, which holds whenever bindStrings runs.
     */
    public void configureAccountField(SyfEditText accountNumberField, AddBankStrings strings) {
        RegexValidator validator = accountNumberField
                .createRegexValidator(
                        strings.getAccountNumberDescription(),
                        strings.getAccountNumberError(),
                        strings.getBankAccountRegex());
        validator.matchWith(confirmAccountNumberField);
        accountNumberField.setOnFocusChangeListener(this);
        accountNumberField.addTextWatcher(getFormValidator());
        // The maximum length comes from the content strings; this field shares that value with the
        // confirm field.
        accountNumberField.setInputLength(strings.getAccountMaxCharacters());
    }

    /**
     * Links back to the account field through confirmWith, while the account field links forward
     * through matchWith, so each one is validated against the other.
     */
    public void configureConfirmField(SyfEditText confirmAccountNumberField,
                                        AddBankStrings strings) {
        RegexValidator validator = confirmAccountNumberField
                .createRegexValidator(
                        strings.getConfirmAccountNumberDescription(),
                        strings.getConfirmAccountNumberError(),
                        strings.getAccountNumberRegex());
        validator.confirmWith(accountNumberField);
        confirmAccountNumberField.setOnFocusChangeListener(this);
        confirmAccountNumberField.addTextWatcher(getFormValidator());
        confirmAccountNumberField.setInputLength(strings.getAccountMaxCharacters());
    }

    /**
     * The nickname pattern accepts only letters, digits and spaces, and because of its *
     * quantifier it also matches empty text; no length limit is set on this field.
     */
    public void configureNicknameField(SyfEditText nicknameField,
                                        AddBankStrings strings) {
        nicknameField.setOnFocusChangeListener(this);
        nicknameField.createRegexValidator(strings.getNicknameDescription(),
                strings.getNicknameError(), "^[a-zA-Z0-9\\ ]*$");
        nicknameField.addTextWatcher(getFormValidator());
    }

    public void configureRoutingField(SyfEditText routingNumberField, AddBankStrings strings) {
        routingNumberField.createRegexValidator(
                strings.getRoutingNumberDescription(),
                strings.getRoutingNumberError(),
                strings.getRoutingNumberRegex());
        routingNumberField.setOnFocusChangeListener(this);
        routingNumberField.addTextWatcher(getFormValidator());
        routingNumberField.setInputLength(strings.getRoutingMaxCharacters());
    }

    public ArrayList<String> getValues() {
        return values;
    }

    /**
     * Replaces the stored list reference itself; no copy is made.
     */
    public void setValues(ArrayList<String> values) {
        this.values = values;
    }

    /**
     * Values are written back only when the list holds exactly four entries, in the order
     * saveValues uses; a null list or any other size leaves the fields unchanged.
     */
    public void restoreValues() {
        if (values != null && values.size() == 4) {
            routingNumberField.setText(values.get(0));
            accountNumberField.setText(values.get(1));
            confirmAccountNumberField.setText(values.get(2));
            nicknameField.setText(values.get(3));
        }
    }

    /**
     * Creates a new list on each call, so a list obtained earlier from getValues is not changed by
     * this.
     */
    public void saveValues() {
        ArrayList<String> values = new ArrayList<>();
        values.add(getRoutingNumber());
        values.add(getAccountNumber());
        values.add(getAccountConfirmNumber());
        values.add(getNickName());
        setValues(values);
    }

    /**
     * The focused view is compared with the nickname field's inner edit text, so focus on the
     * nickname hides the check image, as does any loss of focus; focus on any other field shows
     * it.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && v != nicknameField.getEditText())
            setCheckImageVisible(true);
        else
            setCheckImageVisible(false);
    }

    public void setCheckImageVisible(boolean b) {
        checkImage.setVisibility(b ? VISIBLE : GONE);
    }
}
