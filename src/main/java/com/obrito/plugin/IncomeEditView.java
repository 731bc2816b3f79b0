/*
 * Form for editing annual income, with one currency-formatted input and save and cancel buttons.
 * bind supplies the labels, the validator and the existing income, and then installs the text
 * watcher. That watcher reformats each edit as currency and re-evaluates whether save is allowed.
 * Saving writes the income into the bound UserProfile and blanks its other fields before calling
 * the listener. Incomes are compared with the input after two zero digits are appended, and
 * formatIncome removes the last three characters of the formatCents output for display.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.obrito.plugin.model.UserProfile;
import com.obrito.plugin.widget.edittext.SyfEditText;

public class IncomeEditView extends LinearLayout {

    public TextView headerText;
    public TextView disclaimerText;
    public SyfEditText incomeInput;
    public AppCompatButton cancelButton;
    public AppCompatButton saveButton;
    /**
     * Receives save, cancel and focus callbacks; save and cancel clicks do nothing while it is
     * null.
     */
    public IncomeEditor listener;
    /**
     * Set by bind. saveProfile and isIncomeChanged dereference it, so they depend on bind having
     * run.
     */
    public UserProfile profile;

    public IncomeEditView(Context context) {
        this(context, null);
    }

    public IncomeEditView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public IncomeEditView(Context context, AttributeSet attr, int theme) {
        this(context, attr, theme, 0);
    }

    public IncomeEditView(Context context, AttributeSet attr, int theme, int defTheme) {
        super(context, attr, theme, defTheme);
        initView();
    }

    public void setListener(IncomeEditor listener) {
        this.listener = listener;
    }

    public final int parseIncome(String input) {
        // Appending ".00" gives parseDigits two extra zero digits, the same scale that
        // isIncomeChanged compares against the profile income. For example, "$500" becomes
        // "$500.00".
        String newInput = String.format("%s%s", input, ".00");
        return ViewAccessibility.parseDigits(newInput);
    }

    /**
     * Enables the save button.
     */
    public void enableSaveButton() {
        saveButton.setEnabled(true);
    }

    public final void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_edit_profile_income, this, true);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        headerText = findViewById(R.id.tvHeader);
        incomeInput = findViewById(R.id.etAnnualNetIncome);
        disclaimerText = findViewById(R.id.tvDisclaimer);
        saveButton = findViewById(R.id.btnSave);
        cancelButton = findViewById(R.id.btnCancel);

        saveButton.setOnClickListener(saveClickListener);
        cancelButton.setOnClickListener(cancelClickListener);

        updateSaveState();
    }

    public void clearIncomeFocus() {
        incomeInput.clearFocus();
    }

    public TextWatcher incomeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                // Removing the watcher before setText keeps the reformatting from triggering this
                // callback again; the watcher is added back once the text and cursor are set.
                incomeInput.removeTextWatcher(this);
                String inputString = editable.toString();
                String formattedIncome = ViewAccessibility.formatDigitsAsCurrency(inputString);

                incomeInput.setText(formattedIncome);
                // An emptied field shows "$0". The cursor is moved to the end because the whole
                // text was replaced.
                ensureDefaultText();
                incomeInput.setSelection(incomeInput.getText().length());
                incomeInput.addTextWatcher(this);

                updateSaveState();
            } catch (Throwable t) {}
        }
    };

    public final void ensureDefaultText() {
        if (incomeInput.getTextAsString().isEmpty()) {
            incomeInput.setText("$0");
        }
    }

    /**
     * Save acts only when a listener is set, and it writes the profile before onSave so the
     * listener sees the updated values.
     */
    public OnClickListener saveClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                saveProfile();
                listener.onSave();
            }
        }
    };

    public OnClickListener cancelClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onCancel();
            }
        }
    };

    /**
     * An income that is unchanged or zero is stored as 0, and only a changed value is parsed.
     * Every other profile field is set to an empty string, so the saved profile carries only the
     * income.
     */
    public final void saveProfile() {
        if (isIncomeChanged(incomeInput.getTextAsString())) {
            profile.setIncome(parseIncome(incomeInput.getTextAsString()));
        } else {
            profile.setIncome(0);
        }

        profile.setFirstName("");
        profile.setLastName("");
        profile.setAddress1("");
        profile.setAddress2("");
        profile.setCity("");
        profile.setState("");
        profile.setZipCode("");
        profile.setEmail("");
        profile.setMobilePhone("");
        profile.setWorkPhone("");
        profile.setHomePhone("");
    }

    /**
     * Disable the save button.
     */
    public void disableSaveButton() {
        saveButton.setEnabled(false);
    }

    /**
     * Save is enabled only when the input passes its validator, which bind sets to require a
     * digit, and isIncomeChanged returns true.
     */
    public final void updateSaveState() {
        String inputValue = incomeInput.getTextAsString();
        boolean isValueValid = incomeInput.isValid() && isIncomeChanged(inputValue);
        saveButton.setEnabled(isValueValid);
    }

    /**
     * Shows whole units by removing the last three characters of the formatCents output; for
     * example, a result ending in ".00" loses that suffix. A result shorter than three characters
     * would make substring throw.
     */
    public final String formatIncome(int income) {
        String formattedIncome = ViewAccessibility.formatCents(income);
        int offset = formattedIncome.length() - 3;
        return formattedIncome.substring(0, offset);
    }

    /**
     * Two appended zeros put the input on the same scale as the profile income; for example,
     * "$1,200" becomes "$1,20000" before parseDigits. A zero result returns false, so "$0" never
     * counts as a change, and a value equal to the stored income also returns false.
     */
    public boolean isIncomeChanged(String income) {
        income += "00";
        int incomeDigits = ViewAccessibility.parseDigits(income);
        int currentIncomeDigits = profile.getIncome();
        return incomeDigits != 0 && currentIncomeDigits != incomeDigits;
    }

    public void bind(ConfigManager2 contentManager, UserProfile profile) {
        // With no configuration or no styles, the method returns before anything is bound, the
        // profile included.
        if (contentManager == null || contentManager.getStyles() == null) {
            return;
        }
        this.profile = profile;

        ContentItem headerText = contentManager.getContent("profile", "income", "instructionsLabel");
        headerText.applyText(this.headerText);

        ContentItem editText = contentManager.getContent("profile", "income", "incomePlaceholder");
        editText.applyToInput(incomeInput);

        ContentItem saveText = contentManager.getContent("profile", "income", "saveButton");
        saveText.applyPrimaryButton(saveButton);

        ContentItem cancelText = contentManager.getContent("profile", "income", "cancelButton");
        cancelText.applySecondaryButton(cancelButton);

        // Accepts input only if it contains at least one digit somewhere.
        incomeInput.createRegexValidator("", "This is a required field.", ".*[0-9].*");

        // The disclosure arrives with escaped "\n" sequences; each one becomes a blank line
        String disclaimer = contentManager.getContent("profile", "income", "disclosure").getText().replaceAll("\\\\n", "\n\n");
        disclaimerText.setText(disclaimer);
        contentManager.getStyles().applyOnBackgroundText(disclaimerText);
        disclaimerText.setAlpha(0.6f);

        // A stored income of 0 leaves the field empty, so ensureDefaultText fills it with "$0".
        if (!profile.getIncome().equals(0)) {
            String income = formatIncome(profile.getIncome());
            incomeInput.setText(income);
        }
        ensureDefaultText();
        // The watcher is added after the initial text is set, so that text is neither reformatted
        // nor used to update the save state.
        incomeInput.addTextWatcher(incomeWatcher);
        // Notifies the listener only when the field gains focus, not when it loses focus.
        incomeInput.setOnFocusChangeListener((view, hasFocus) -> {
            if (listener != null && hasFocus) {
                listener.onInputFocused();
            }
        });
    }
}
