/*
 * Edits a user's email and three phone numbers, enabling Save only when the form differs from the
 * loaded profile and passes validation. bind fills text, hints and buttons from the config client,
 * prefills the fields from the profile, then calls applyStrings, which loads messages and regexes
 * and attaches focus, text, editor and validator hooks to all four fields. Each text change reruns
 * updateSaveButtonState. Save writes the edited values back into the same UserProfile object
 * before telling the presenter, and fields gaining focus are reported for tracking.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.obrito.plugin.model.UserProfile;
import com.obrito.plugin.widget.edittext.EditTextValidator;
import com.obrito.plugin.widget.edittext.SyfEditText;

public class ProfileContactView extends LinearLayout
{
    /**
     * Receives save, cancel and field-tap tracking; while it is null, Save and Cancel taps do
     * nothing and focus changes are not tracked.
     */
    public ContactInfoPresenter            listener;

    public AppCompatButton btnCancel;
    public AppCompatButton btnSave;
    public TextView tvPhoneMsg;
    public TextView tvEmailMessage;
    public TextView tvLegalText;

    public SyfEditText etEmail;
    public SyfEditText etHomePhone;
    public SyfEditText etWorkPhone;
    public SyfEditText etMobilePhone;

    /**
     * Profile given to bind; hasChanges and saveProfileChanges read and write it, so bind must
     * have stored it before fields are edited or Save is tapped.
     */
    public UserProfile userProfile;

    /**
     * Phone error text loaded by applyStrings and shared by all three phone validators.
     */
    public String phoneError;
    /**
     * Filled from business rules in applyStrings; isEmailValid requires the whole email to match
     * it.
     */
    public String emailRegex = "";

    public ProfileContactView(Context context){ this(context, null); }

    public void setListener (ContactInfoPresenter listener) {
        this.listener = listener;
    }

    public ProfileContactView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ProfileContactView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every shorter constructor funnels into this one, so each instance inflates its layout when
     * it is constructed.
     */
    public ProfileContactView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateViews();
    }

    public void bind(ConfigManager2 networkClient, UserProfile profile)
    {
        // Without a client or styles the method returns before storing the profile or wiring any
        // listener, so the fields stay blank and userProfile stays unset.
        if(networkClient == null || networkClient.getStyles() == null) {
            return;
        }

        userProfile = profile;

        // sets dynamic content
        networkClient.getContent("profile", "contactInfo","subtitle").applyText(tvEmailMessage);
        networkClient.getContent("profile", "contactInfo","emailPlaceholder").applyHint(etEmail);
        networkClient.getContent("profile", "contactInfo","phoneInstruction").applyText(tvPhoneMsg);
        networkClient.getContent("profile", "contactInfo","homePhonePlaceholder").applyHint(etHomePhone);
        networkClient.getContent("profile", "contactInfo","workPhonePlaceholder").applyHint(etWorkPhone);
        networkClient.getContent("profile", "contactInfo","mobilePhonePlaceholder").applyHint(etMobilePhone);
        networkClient.getContent("profile", "contactInfo", "disclaimer").applyText(tvLegalText);
        // apply 60 % alpha to the disclaimer
        tvLegalText.setAlpha(0.6f);
        networkClient.getContent("profile", "contactInfo", "saveButton")
                .applyPrimaryButton(btnSave);
        networkClient.getContent("profile", "contactInfo", "cancelButton")
                .applySecondaryButton(btnCancel);

        // Prefill the user's email and phone number
        int maxLength = networkClient.getBusinessRules()
                .getInt("validation", "email", "maxCharacters");

        if(profile.getEmail() != null && !profile.getEmail().isEmpty()) {
            etEmail.setText(profile.getEmail());
            etEmail.setInputLength(maxLength);
        }
        if(profile.getMobilePhone() != null && !profile.getMobilePhone().isEmpty()) {
            String rawNumber = profile.getMobilePhone();
            etMobilePhone.setText(rawNumber);
        }

        if(profile.getHomePhone() != null && !profile.getHomePhone().isEmpty()) {
            String rawHome = profile.getHomePhone();
            etHomePhone.setText(rawHome);
        }

        if(profile.getWorkPhone() != null && !profile.getWorkPhone().isEmpty()) {
            String rawWork = profile.getWorkPhone();
            etWorkPhone.setText(rawWork);
        }

        // Runs after the prefill, so on the first bind the text watchers it attaches do not see
        // the prefilled text and Save keeps its starting state until the user edits.
        applyStrings(networkClient);
    }

    public void disableSave()
    {
        btnSave.setEnabled(false);
    }

    
    public void enableSave()
    {
        btnSave.setEnabled(true);
    }

    public final BaseTextWatcher textWatcher = new BaseTextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            if (s != null && s.length() >= 0) updateSaveButtonState();
        }
    };

    public View.OnClickListener saveClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (listener != null)
            {
                // The profile object is updated before onSaveClicked, so the presenter sees the
                // edited values when it is called.
                saveProfileChanges();
                listener.onSaveClicked();
            }
        }
    };

    public View.OnClickListener cancelClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(listener != null)
            {
                listener.onCancelClicked();
            }
        }
    };

    public final void applyStrings(ConfigManager2 networkClient)
    {
        final String emailInvalidErrorMessage = networkClient
                .getContent("profile", "contactInfo", "emailError").getText();

        phoneError = networkClient
                .getContent("profile", "contactInfo", "phoneError").getText();

        emailRegex = networkClient.getBusinessRules()
                .getString("validation", "email", "regex");

        final String emailFieldDidNotEnterErrorMessage = networkClient
                .getContent("profile", "contactInfo", "requiredFieldError").getText();

        // On losing focus the email shows the required error when empty, the invalid error when it
        // fails the regex, and no error otherwise; gaining focus always clears the error.
        etEmail.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus && etEmail.getTextAsString().isEmpty()) {
                etEmail.setError(emailFieldDidNotEnterErrorMessage);
            } else if(!hasFocus && !isEmailValid()) {
                etEmail.setError(emailInvalidErrorMessage);
            } else {
                etEmail.setError(null);
            }
            onFocusChanged(hasFocus);
        });
        bindFocusListeners(etHomePhone, etWorkPhone, etMobilePhone);

        attachTextWatchers(etEmail, etHomePhone, etWorkPhone, etMobilePhone);

        bindEditorActions(etEmail, etHomePhone, etWorkPhone, etMobilePhone);

        // This validator counts an empty email as valid, while isEmailValid, which gates Save,
        // rejects an empty one, so field validation and the Save rule differ for a blank email.
        etEmail.setValidator(new EditTextValidator(etEmail, false, null,
                emailInvalidErrorMessage, emailRegex, emailFieldDidNotEnterErrorMessage)
        {

            @Override
            public boolean isValid() {

                return (TextUtils.isEmpty(owner.getText())) || super.isValid();
            }
        });
        final String strPhoneRegex = networkClient.getBusinessRules()
                .getString("validation", "phone", "regex");
        // All three phone fields share one regex and one error message.
        etMobilePhone.setValidator(new EditTextValidator(etMobilePhone, null, phoneError, strPhoneRegex));
        etHomePhone.setValidator(new EditTextValidator(etHomePhone, null, phoneError, strPhoneRegex));
        etWorkPhone.setValidator(new EditTextValidator(etWorkPhone, null, phoneError, strPhoneRegex));
    }

    public final void inflateViews()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_edit_profile_contact, this, true);

        tvEmailMessage = (TextView) findViewById(R.id.tvEmailMsg);
        tvPhoneMsg = (TextView) findViewById(R.id.tvPhoneMsg);
        tvLegalText = (TextView) findViewById(R.id.tvEditLegalText);

        etEmail = (SyfEditText) findViewById(R.id.etEmail);
        etHomePhone = (SyfEditText) findViewById(R.id.etHomePhone);
        etWorkPhone = (SyfEditText) findViewById(R.id.etWorkPhone);
        etMobilePhone = (SyfEditText) findViewById(R.id.etMobilePhone);

        btnSave = (AppCompatButton) findViewById(R.id.btnSave);
        btnCancel = (AppCompatButton) findViewById(R.id.btnCancel);

        btnSave.setOnClickListener(saveClickListener);
        btnCancel.setOnClickListener(cancelClickListener);
    }

    public final void updateSaveButtonState() {
        // Save is enabled only when all three hold: the form differs from the profile, the email
        // is non-empty and matches emailRegex, and hasInvalidPhone returns true, meaning at least
        // one phone is entered and no entered phone fails its validator.
        if (hasChanges() && isEmailValid() && hasInvalidPhone()) {
            enableSave();
        } else {
            disableSave();
        }
    }

    public final boolean isEmailValid() {
        String email = etEmail.getTextAsString();
        return !email.isEmpty() && email.matches(emailRegex);
    }

    public final boolean hasInvalidPhone() {
        // A phone counts as invalid only if it has text and its validator rejects it, so blank
        // phones never cause an error here.
        boolean anyPhoneInvalid =
                (!etHomePhone.isValid() && !etHomePhone.getTextAsString().isEmpty()) ||
        (!etWorkPhone.isValid() && !etWorkPhone.getTextAsString().isEmpty()) ||
        (!etMobilePhone.isValid() && !etMobilePhone.getTextAsString().isEmpty());

        boolean atLeastOnePhoneEntered = !(
                etHomePhone.getTextAsString().isEmpty() &&
                etWorkPhone.getTextAsString().isEmpty() &&
                etMobilePhone.getTextAsString().isEmpty());

        // For example, home and work blank with a valid mobile gives anyPhoneInvalid false and
        // atLeastOnePhoneEntered true, so true; all three blank gives false.
        return !anyPhoneInvalid && atLeastOnePhoneEntered;
    }

    public final boolean hasChanges() {
        String newEmail = etEmail.getTextAsString();
        // Phones are compared with spaces removed, so added or removed spaces alone are not a
        // change; the email is compared exactly, including case.
        String newMobile = etMobilePhone.getTextAsString().replace(" ", "");
        String newHome = etHomePhone.getTextAsString().replace(" ", "");
        String newWork = etWorkPhone.getTextAsString().replace(" ", "");

        // A null stored value never equals the field text, so a profile with a null email or phone
        // always reports changes.
        return !newEmail.equals(userProfile.getEmail()) ||
                !newMobile.equals(userProfile.getMobilePhone()) ||
                !newHome.equals(userProfile.getHomePhone()) ||
                !newWork.equals(userProfile.getWorkPhone());
    }

    public final void clearPhoneErrors() {
        // Errors are cleared only when hasInvalidPhone returns true, that is when at least one
        // phone is entered and every entered phone passes.
        if (hasInvalidPhone()) {
            etMobilePhone.setError(null);
            etHomePhone.setError(null);
            etWorkPhone.setError(null);
        }
    }

    public final void bindEditorActions(SyfEditText... fields) {
        for (SyfEditText field : fields) {
            field.getEditText().setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    v.clearFocus();
                    clearPhoneErrors();
                }
                // Returning false leaves the keyboard's default handling of Done and Next in place
                // after focus is cleared.
                return false;
            });
        }
    }

    public final void bindFocusListeners(SyfEditText... fields) {
        for (SyfEditText field : fields) {
            field.setOnFocusChangeListener(createFocusListener(field));
        }
    }

    public final View.OnFocusChangeListener createFocusListener(SyfEditText field) {
        return (v, hasFocus) -> {
            onFocusChanged(hasFocus);
            clearPhoneErrors();
        };
    }

    public final void attachTextWatchers(SyfEditText... fields) {
        for (SyfEditText field : fields) {
            field.addTextWatcher(textWatcher);
        }
    }

    /**
     * A null original always counts as different; otherwise case is ignored, so "Abc" and "abc"
     * count as the same.
     */
    public final boolean isDifferentIgnoreCase(String original, String updated) {
        return original == null || !original.equalsIgnoreCase(updated);
    }

    public final void saveProfileChanges() {
        String mobile = etMobilePhone.getTextAsString().replace(" ", "");
        String home = etHomePhone.getTextAsString().replace(" ", "");
        String work = etWorkPhone.getTextAsString().replace(" ", "");

        // An email equal to the stored one apart from case is written as an empty string; a
        // changed email is copied from the field.
        if (isDifferentIgnoreCase(userProfile.getEmail(), etEmail.getTextAsString())) {
            userProfile.setEmail(etEmail.getTextAsString());
        } else {
            userProfile.setEmail("");
        }

        // Phones are stored with spaces removed, the same form hasChanges compared them in.
        userProfile.setMobilePhone(mobile);
        userProfile.setHomePhone(home);
        userProfile.setWorkPhone(work);

        // Name, address and income are overwritten with empty strings and 0 on every save,
        // whatever the profile held before.
        userProfile.setFirstName("");
        userProfile.setLastName("");
        userProfile.setAddress1("");
        userProfile.setAddress2("");
        userProfile.setCity("");
        userProfile.setState("");
        userProfile.setZipCode("");
        userProfile.setIncome(0);
    }


    public final String getFocusedFieldName() {
        // Fields are checked in a fixed order and the first focused one's tracking label is
        // returned, or an empty string when none has focus.
        return etEmail.hasFocus() ? "tap email address" :
                etHomePhone.hasFocus() ? "tap home phone number" :
                        etWorkPhone.hasFocus() ? "tap work phone number" :
                                etMobilePhone.hasFocus() ? "tap mobile phone number" : "";
    }

    public final void onFocusChanged(boolean hasFocus) {
        // Only gains of focus are tracked; losing focus sends nothing.
        if (listener != null && hasFocus) {
            listener.trackScreenAction(getFocusedFieldName());
        }
    }

    public void clearAllFocus() {
        etMobilePhone.clearFocus();
        etEmail.clearFocus();
        etHomePhone.clearFocus();
        etWorkPhone.clearFocus();
    }
}
