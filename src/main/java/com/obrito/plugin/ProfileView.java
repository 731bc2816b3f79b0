/*
 * A scrolling profile screen that shows the user's name, contact details, address and income with
 * most characters replaced by asterisks. initLayout inflates the layout, caches each child view
 * and routes the three edit taps to the presenter with a section label, so setPresenter must be
 * called before the user can tap. bindProfile themes the views, then for each section picks an add
 * or view/edit label and hides rows whose values are empty. The mask helpers do the character
 * replacement. bindProfile only ever hides rows and never makes them visible again.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.core.widget.TextViewCompat;

import com.obrito.plugin.model.UserProfile;

import java.text.NumberFormat;
import java.util.Locale;

public class ProfileView extends NestedScrollView {

    public TextView profileName;
    public TextView contactInfoTitle;
    public TextView contactInfoEdit;
    public TextView emailView;
    public TextView cellView;
    public TextView homePhoneView;
    public TextView workPhoneView;
    public TextView addressTitle;
    public TextView addressEdit;
    public TextView address1View;
    public TextView address2View;
    public TextView cityStateView;
    public TextView zipCodeView;
    public TextView incomeTitle;
    public TextView incomeEdit;
    public TextView incomeView;
    public View divider1;
    public View divider2;
    public View divider3;

    /**
     * Receives the edit taps. It stays null until setPresenter is called, and the click handlers
     * call it directly.
     */
    public ProfileController presenter;

    public ProfileView(Context context) {
        this(context, null, 0);
    }

    public ProfileView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    public final void initLayout(Context context) {

        // Fills its parent, and setFillViewport stretches the content to at least the viewport
        // height, so a short profile still fills the screen.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setFillViewport(true);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.sypi_view_profile_view, this, true);

        profileName = findViewById(R.id.profileName);
        contactInfoTitle = findViewById(R.id.contactInfoTitle);
        contactInfoEdit = findViewById(R.id.contactInfoEditViewProfile);
        emailView = findViewById(R.id.email);
        cellView = findViewById(R.id.cell);
        homePhoneView = findViewById(R.id.homePhone);
        workPhoneView = findViewById(R.id.workPhone);
        addressTitle = findViewById(R.id.addressTitle);
        addressEdit = findViewById(R.id.addressEditViewProfile);
        address1View = findViewById(R.id.address1);
        address2View = findViewById(R.id.address2);
        cityStateView = findViewById(R.id.cityState);
        zipCodeView = findViewById(R.id.zipCode);
        incomeTitle = findViewById(R.id.incomeTitle);
        incomeEdit = findViewById(R.id.incomeEditViewProfile);
        incomeView = findViewById(R.id.income);
        divider1 = findViewById(R.id.divider1);
        divider2 = findViewById(R.id.divider2);
        divider3 = findViewById(R.id.divider3);

        contactInfoEdit.setOnClickListener(this::onContactEditClick);
        addressEdit.setOnClickListener(this::onAddressEditClick);
        incomeEdit.setOnClickListener(this::onIncomeEditClick);

        ViewAccessibility.setButtonAccessibility(contactInfoEdit);
        ViewAccessibility.setButtonAccessibility(addressEdit);
        ViewAccessibility.setButtonAccessibility(incomeEdit);
    }

    public final void onContactEditClick(View view) {
        presenter.onEditTapped("contact information");
    }

    public final void onAddressEditClick(View view) {
        presenter.onEditTapped("address");
    }

    public final void onIncomeEditClick(View view) {
        presenter.onEditTapped("annual net income");
    }

    public final String replacePattern(String input, String pattern) {
        // Each regex match, not a literal substring, becomes a single asterisk.
        return input.replaceAll(pattern,"*");
    }

    public void setPresenter(ProfileController presenter) {

        this.presenter = presenter;
    }

    public final String maskEmail(String email) {

        String[] parts = email.split("@");
        if (parts[0] == null || parts[0].equals("")) {
            return "";
        }

        int length = parts[0].length();
        int maskedLength = length - 2;
        if (maskedLength <= 0) {
            return email;
        }
        StringBuilder maskedSection = new StringBuilder(maskedLength);

        for (int i = 0; i < maskedLength; i++) {
            maskedSection.append("*");
        }

        return email.substring(0, 1) + maskedSection.toString() + email.substring(length - 1);
    }

    /**
     * Splits an exact 10-digit string into 3-3-4 groups, then stars every digit that has at least
     * four more digits after it, leaving the last four visible. "5551234567" becomes "555 123
     * 4567" and then "*** *** 4567". Other lengths skip the grouping but are masked the same way.
     */
    public final String formatPhone(String phoneNumber) {
        phoneNumber = phoneNumber.replaceAll("^(\\d{3})(\\d{3})(\\d{4})$", "$1 $2 $3");

        phoneNumber = replacePattern(phoneNumber, "\\d(?=(?:\\D*\\d){4})");

        return phoneNumber;
    }

    /**
     * Keeps the first chars characters and stars every later character except spaces and dollar
     * signs, so maskAfter("Austin", 2) gives "Au****". Empty input is returned as is; otherwise
     * chars must not exceed the length, or substring throws.
     */
    public final String maskAfter(String str, int chars) {

        if (str.isEmpty()) {
            return str;
        }

        String firstOfString = str.substring(0, chars);
        String secondOfString = str.substring(chars);
        secondOfString = secondOfString.replaceAll("[^ $]", "*");

        return firstOfString + secondOfString;
    }

    /**
     * Stars the first three characters if they are word characters and keeps the rest, so "12345"
     * becomes "***45". Input must have at least three characters, or substring throws.
     */
    public final String maskLeadingDigits(String str) {

        String digits = str.substring(0, 3);
        String trailingDigits = str.substring(3);
        digits = digits.replaceAll("\\w", "*");

        return digits + trailingDigits;
    }

    public void bindProfile(ConfigManager2 config, UserProfile profile) {

        FormStyle formStyle = config.getStyles();

        profileName.setText(String.format("%s %s", profile.getFirstName(), profile.getLastName()));
        profileName.setTextColor(formStyle.getOnBackgroundColor());

        formStyle.applyQuaternaryBackground(divider1);
        formStyle.applyQuaternaryBackground(divider2);
        formStyle.applyQuaternaryBackground(divider3);

        // One on-background tint is shared by the compound drawables of the three section titles
        // and the name.
        ColorStateList colorStateList = ColorStateList.valueOf(formStyle.getOnBackgroundColor());
        TextViewCompat.setCompoundDrawableTintList(contactInfoTitle, colorStateList);
        TextViewCompat.setCompoundDrawableTintList(addressTitle, colorStateList);
        TextViewCompat.setCompoundDrawableTintList(incomeTitle, colorStateList);

        TextViewCompat.setCompoundDrawableTintList(profileName, colorStateList);
        profileName.setBackgroundColor(formStyle.getQuaternaryColor());

        // Contact Info content
        contactInfoEdit.setTextColor(formStyle.getPrimaryColor());

        contactInfoTitle.setText(config.getContent("profile", "home", "contactInfoLabel").getValue());
        contactInfoTitle.setTextColor(formStyle.getOnBackgroundColor());

        // When all four contact values are empty, the button reads as "add" and every contact row
        // is hidden. Otherwise the per-field checks below hide only the empty ones.
        if (profile.getEmail().isEmpty() &&
                profile.getMobilePhone().isEmpty() &&
                profile.getHomePhone().isEmpty() &&
                profile.getWorkPhone().isEmpty()) {

            contactInfoEdit.setText(config.getContent("profile", "home", "addButton").getValue());
            emailView.setVisibility(GONE);
            cellView.setVisibility(GONE);
            homePhoneView.setVisibility(GONE);
            workPhoneView.setVisibility(GONE);
        } else {

            contactInfoEdit.setText(config.getContent("profile", "home", "viewEditButton").getValue());
        }

        if (profile.getEmail().isEmpty()) {

            emailView.setVisibility(View.GONE);
        } else {

            emailView.setText(String.format("Email: %s", maskEmail(profile.getEmail())));
            emailView.setTextColor(formStyle.getOnBackgroundColor());
            // Every filled detail row is shown at 60% opacity.
            emailView.setAlpha(0.6f);
        }

        if (profile.getMobilePhone().isEmpty()) {

            cellView.setVisibility(View.GONE);
        } else {

            cellView.setText(String.format("Mobile: %s", formatPhone(profile.getMobilePhone())));
            cellView.setTextColor(formStyle.getOnBackgroundColor());
            cellView.setAlpha(0.6f);
        }

        if (profile.getHomePhone().isEmpty()) {

            homePhoneView.setVisibility(View.GONE);
        } else {

            homePhoneView.setText(String.format("Home: %s", formatPhone(profile.getHomePhone())));
            homePhoneView.setTextColor(formStyle.getOnBackgroundColor());
            homePhoneView.setAlpha(0.6f);
        }

        if (profile.getWorkPhone().isEmpty()) {

            workPhoneView.setVisibility(View.GONE);
        } else {

            workPhoneView.setText(String.format("Work: %s", formatPhone(profile.getWorkPhone())));
            workPhoneView.setTextColor(formStyle.getOnBackgroundColor());
            workPhoneView.setAlpha(0.6f);
        }
        // END of Contact Info content

        // Address content
        addressEdit.setTextColor(formStyle.getPrimaryColor());

        addressTitle.setText(config.getContent("profile", "home", "addressLabel").getValue());
        addressTitle.setTextColor(formStyle.getOnBackgroundColor());

        if (profile.getAddress1().isEmpty()) {

            addressEdit.setText(config.getContent("profile", "home", "addButton").getValue());
            address1View.setVisibility(View.GONE);
            address2View.setVisibility(View.GONE);
            cityStateView.setVisibility(View.GONE);
            zipCodeView.setVisibility(View.GONE);
        } else {

            addressEdit.setText(config.getContent("profile", "home", "viewEditButton").getValue());

            // Masking starts after the first word: a one-character first word keeps 4 characters
            // ("5 Elm St" shows "5 El* **"), any other keeps 3 ("123 Main St" shows "123 ****
            // **"). Strings of three characters or fewer keep their full length and so show
            // unmasked.
            int maskPos = profile.getAddress1().split(" ")[0].length() == 1 ? 4 : 3;
            maskPos = profile.getAddress1().length() <= 3 ? profile.getAddress1().length() : maskPos;
            address1View.setText(maskAfter(profile.getAddress1(), maskPos));
            address1View.setTextColor(formStyle.getOnBackgroundColor());
            address1View.setAlpha(0.6f);

            if (profile.getAddress2().isEmpty()) {

                address2View.setVisibility(View.GONE);
            } else {

                maskPos = profile.getAddress2().split(" ")[0].length() == 1 ? 4 : 3;
                maskPos = profile.getAddress2().length() <= 3 ? profile.getAddress2().length() : maskPos;
                address2View.setText(maskAfter(profile.getAddress2(), maskPos));
                address2View.setTextColor(formStyle.getOnBackgroundColor());
                address2View.setAlpha(0.6f);
            }

            // City keeps two characters and state keeps one, so "Austin" and "TX" show "Au****,
            // T*". A non-empty city needs at least two characters for maskAfter.
            cityStateView.setText(String.format("%s, %s", maskAfter(profile.getCity(), 2), maskAfter(profile.getState(), 1)));
            cityStateView.setTextColor(formStyle.getOnBackgroundColor());
            cityStateView.setAlpha(0.6f);

            // Only the leading three characters of the ZIP are starred, so "78701" shows "***01".
            zipCodeView.setText(maskLeadingDigits(profile.getZipCode()));
            zipCodeView.setTextColor(formStyle.getOnBackgroundColor());
            zipCodeView.setAlpha(0.6f);
        }
        // END of Address content

        // Income content
        incomeEdit.setTextColor(formStyle.getPrimaryColor());

        incomeTitle.setText(config.getContent("profile", "home", "incomeLabel").getValue());
        incomeTitle.setTextColor(formStyle.getOnBackgroundColor());

        // Zero income counts as not provided, so the add label is used and the row is hidden.
        if (profile.getIncome() == 0) {

            incomeEdit.setText(config.getContent("profile", "home", "addButton").getValue());
            incomeView.setVisibility(View.GONE);
        } else {

            incomeEdit.setText(config.getContent("profile", "home", "viewEditButton").getValue());
            // Divides by 100, formats with US grouping, then stars every digit, so only the comma
            // layout remains: 5000000 gives "50,000", which is shown as "$**,***".
            String income = NumberFormat.getNumberInstance(Locale.US).format(profile.getIncome() / 100);
            income = replacePattern(income, "\\d");
            incomeView.setText(String.format("$%s", income));
            incomeView.setTextColor(formStyle.getOnBackgroundColor());
            incomeView.setAlpha(0.6f);
        }
        // END of Income content
    }
}
