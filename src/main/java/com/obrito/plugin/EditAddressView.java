/*
 * Address edit form for a UserProfile, with fields for the street, a second line, the city and the
 * zip, a state picker, and save and cancel buttons. bindProfile must run before the user edits
 * anything. It applies the content text and copies the profile into the fields, and through
 * bindValidation it installs the validators, length limits, text watcher and focus listener. Each
 * keystroke or focus change recomputes whether save is enabled, which needs both a change from the
 * profile and a valid form. Save writes the fields back into the same profile object and calls
 * saveProfile, and cancel calls onCancel.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.obrito.plugin.model.UserProfile;
import com.obrito.plugin.widget.edittext.SyfEditText;

public class EditAddressView extends LinearLayout {

    public AddressEditPresenter listener;

    public SyfEditText streetAddressInput, address2Input, cityInput, zipCodeInput;
    public StateAdapterLayout stateInput;
    public AppCompatButton saveButton, cancelButton;
    public UserProfile userProfile;
    /**
     * Messages read in bindValidation and reused by the focus listener: address1Error serves both
     * address lines, and requiredFieldError marks an empty street address.
     */
    public String addressError, requiredFieldError;
    public TextView zipCodeHint;

    public EditAddressView(Context context) {
        this(context, null);
    }

    public EditAddressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditAddressView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every shorter constructor chains here, so the layout is inflated and the widgets are found
     * whichever constructor is used.
     */
    public EditAddressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateLayout();
    }

    public void setListener(AddressEditPresenter listener) {
        this.listener = listener;
    }

    public void bindProfile(ConfigManager2 stringMap, UserProfile userProfile) {
        // On this early return nothing is bound: userProfile stays unset, and no validators,
        // watchers or focus listeners are attached.
        if(stringMap == null || stringMap.getStyles() == null){
            return;
        }

        stringMap.getContent("profile", "address", "address1Placeholder").applyHint(streetAddressInput);
        stringMap.getContent("profile", "address", "address2Placeholder").applyHint(address2Input);
        stringMap.getContent("profile", "address", "cityPlaceholder").applyHint(cityInput);
        stringMap.getContent("profile", "address", "zipPlaceholder").applyHint(zipCodeInput);
        stringMap.getContent("profile", "address", "saveButton").applyButton(saveButton);
        stringMap.getContent("profile", "address", "cancelButton").applySecondaryButton(cancelButton);

        this.userProfile = userProfile;

        // The zip placeholder applied as a hint above is cleared here and shown instead in the
        // separate zipCodeHint label, colored with the style's text color.
        zipCodeInput.setHint("");
        String placeholder = stringMap.getContent("profile", "address", "zipPlaceholder").getText();
        zipCodeHint.setText(placeholder);
        zipCodeHint.setTextColor(stringMap.getStyles().getTextColor());

        // Profile values are copied only when they are non-null and non-empty, so blank fields
        // keep their inflated state.
        String streetAddress = userProfile.getAddress1();
        if (streetAddress != null && !streetAddress.isEmpty()) {
            streetAddressInput.setText(streetAddress);
        }

        String address2 = userProfile.getAddress2();
        if (address2 != null && !address2.isEmpty()) {
            address2Input.setText(address2);
        }

        String city = userProfile.getCity();
        if (city != null && !city.isEmpty()) {
            cityInput.setText(city);
        }

        String zipCode = userProfile.getZipCode();
        if (zipCode != null && !zipCode.isEmpty()) {
            zipCodeInput.setText(zipCode);
            zipCodeInput.setContentDescription(InputUtilsKt.spaceBetweenChars(zipCode));
        }

        stateInput.bindState(stringMap, userProfile);

        // A state pick is tracked as "tap state". The callback must return a value, so it returns
        // null.
        stateInput.setOnItemSelectedCallback(() -> {
            listener.trackAction("tap state");

            return null;
        });

        // Runs last, after the fields are filled, so setting the profile text above does not go
        // through the text watcher.
        bindValidation(stringMap);
    }

    public final void inflateLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.sypi_edit_profile_address, this, true);

        this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        streetAddressInput = findViewById(R.id.etStreetAddress);
        address2Input = findViewById(R.id.etStreetAddress2);
        cityInput = findViewById(R.id.etCity);
        zipCodeInput = findViewById(R.id.etZipCode);
        stateInput = findViewById(R.id.state_adapter_layout);
        zipCodeHint = findViewById(R.id.zipCode_hint);
        saveButton = findViewById(R.id.btnSave);
        cancelButton = findViewById(R.id.btnCancel);

        saveButton.setOnClickListener(saveClickListener);
        cancelButton.setOnClickListener(cancelClickListener);
    }

    public final void bindValidation(ConfigManager2 content) {
        addressError = content.getContent("profile", "address", "address1Error").getText();
        String cityError = content.getContent("profile", "address", "cityError").getText();
        String zipError = content.getContent("profile", "address", "zipError").getText();

        requiredFieldError = content.getContent("profile", "address", "requiredFieldError").getText();

        String addressRegex = content.getBusinessRules().getRegex("validation", "address1", "regex");
        String address2Regex = content.getBusinessRules().getRegex("validation", "address2", "regex");
        String cityRegex = content.getBusinessRules().getRegex("validation", "city", "regex");
        String zipRegex = content.getBusinessRules().getRegex("validation", "zipCode", "regex");

        // Length limits come from the business rules for address1, address2 and zipCode only; the
        // city gets a validator but no maximum.
        int maxAddress = content.getBusinessRules().getInt("validation", "address1", "maxCharacters");
        int maxAddress2 = content.getBusinessRules().getInt("validation", "address2", "maxCharacters");
        int maxZip = content.getBusinessRules().getInt("validation", "zipCode", "maxCharacters");

        streetAddressInput.createValidator(addressError, addressRegex);
        streetAddressInput.setInputLength(maxAddress);

        address2Input.createValidator(addressError, address2Regex);
        address2Input.setInputLength(maxAddress2);

        // An invalid second line shows its error at bind time only if it already has focus.
        if(address2Input.hasFocus() && !address2Input.isValid()) address2Input.setError(addressError);

        cityInput.createValidator(cityError, cityRegex);

        zipCodeInput.createValidator(zipError, zipRegex);
        zipCodeInput.setInputLength(maxZip);


        streetAddressInput.addTextWatcher(textWatcher);
        address2Input.addTextWatcher(textWatcher);
        cityInput.addTextWatcher(textWatcher);
        zipCodeInput.addTextWatcher(textWatcher);

        streetAddressInput.setOnFocusChangeListener(focusListener);
        address2Input.setOnFocusChangeListener(focusListener);
        cityInput.setOnFocusChangeListener(focusListener);
        zipCodeInput.setOnFocusChangeListener(focusListener);
    }

    public void clearAllFocus() {
        cityInput.clearFocus();
        streetAddressInput.clearFocus();
        address2Input.clearFocus();
        zipCodeInput.clearFocus();
    }

    /**
     * With every field valid and a state chosen, save stays disabled until one value differs from
     * the profile. It is disabled again if the text is changed back to the profile value.
     */
    public void updateSaveState() {
        if ((hasChanges() && isFormValid())) {
            saveButton.setEnabled(true);
        } else {
            disableSave();
        }
    }

    public void disableSave() {
        saveButton.setEnabled(false);
    }

    public void enableSave() {
        saveButton.setEnabled(true);
    }

    public View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // Runs whichever of the four fields changed focus, but always checks the street
            // address. When focus is lost, an empty street address gets requiredFieldError, and a
            // non-empty invalid one gets addressError.
            if (!hasFocus && TextUtils.isEmpty(streetAddressInput.getTextAsString())) {
                streetAddressInput.setError(requiredFieldError);
            } else if(!hasFocus && !streetAddressInput.isValid()){
                streetAddressInput.setError(addressError);
            }

            // The second line is optional, so when it is empty its error is cleared.
            if (address2Input.getTextAsString().isEmpty()) address2Input.setError(null);
            // Only gaining focus is tracked, tagged by getFocusedFieldTag with the field that now
            // has focus.
            if (listener != null && hasFocus) {
                listener.trackAction(getFocusedFieldTag());
            }
            updateSaveState();
        }
    };

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSaveState();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public final boolean isFormValid() {

        // The second line passes when it is valid or empty, the other three fields must pass their
        // validators, and a state must be selected.
        return streetAddressInput.isValid() &&
                isAddress2Valid() &&
                cityInput.isValid() &&
                zipCodeInput.isValid() &&
                stateInput.getSelectedState() != null;
    }

    public final boolean isAddress2Valid(){
        // Also clears the second line's error whenever that line passes, so each run of
        // updateSaveState can change what is shown.
        if(address2Input.isValid() || address2Input.getTextAsString().isEmpty()){
            address2Input.setError(null);
            return true;
        }

        return false;
    }

    /**
     * Fields are checked in form order, and an empty string is returned when none of the four has
     * focus.
     */
    public final String getFocusedFieldTag() {
        if (streetAddressInput.hasFocus()) {
            return "tap address line 1";
        } else if (address2Input.hasFocus()) {
            return "tap address line 2";
        } else if (cityInput.hasFocus()) {
            return "tap city";
        } else if (zipCodeInput.hasFocus()) {
            return "tap zipcode";
        }
        return "";
    }

    public final boolean hasChanges() {
        String streetAddress = streetAddressInput.getTextAsString();
        String address2 = address2Input.getTextAsString();
        String city = cityInput.getTextAsString();
        String state = stateInput.getSelectedState();
        String zipCode = zipCodeInput.getTextAsString();

        // String.equals treats a null profile value as different even from an empty field: a null
        // address2 with an empty field counts as a change. The state uses TextUtils.equals, under
        // which two nulls match.
        return !streetAddress.equals(userProfile.getAddress1()) ||
                !address2.equals(userProfile.getAddress2()) ||
                !city.equals(userProfile.getCity()) ||
                !TextUtils.equals(state, userProfile.getState()) ||
                !zipCode.equals(userProfile.getZipCode());
    }

    public OnClickListener cancelClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onCancel();
            }
        }
    };

    public OnClickListener saveClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                // Must be read before applyFormToProfile overwrites the profile's zip code;
                // afterwards the comparison would always find no change.
                boolean zipCodeHasChanged = !zipCodeInput.getTextAsString().equals(userProfile.getZipCode());
                // Applied before saveProfile, whose request (built in the background) sends the
                // profile's address.
                applyFormToProfile();
                listener.saveProfile(zipCodeHasChanged);
            }
        }

        private void applyFormToProfile() {

            // These setters change the same UserProfile that bindProfile stored, so later
            // hasChanges calls compare against the values from the form.
            userProfile.setAddress1(streetAddressInput.getTextAsString());
            userProfile.setAddress2(address2Input.getTextAsString());
            userProfile.setCity(cityInput.getTextAsString());
            userProfile.setState(stateInput.getSelectedState());
            userProfile.setZipCode(zipCodeInput.getTextAsString());

            // Every non-address field is blanked and income is set to 0, so afterwards the profile
            // carries only address data.
            userProfile.setFirstName("");
            userProfile.setLastName("");
            userProfile.setEmail("");
            userProfile.setMobilePhone("");
            userProfile.setWorkPhone("");
            userProfile.setHomePhone("");
            userProfile.setIncome(0);
        }
    };

}
