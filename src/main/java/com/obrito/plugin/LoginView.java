/*
 * Presents the login form: a user id field or, for a known user, a fixed name label with a "not
 * you" link, plus a password field, a biometrics icon and buttons for help, apply, register, terms
 * and privacy. The constructor inflates the layout, caches the children and wires the clicks.
 * applyTheme must then run to set colors, texts, input limits, error messages and the validators
 * used on login. Taps and the enter key are forwarded to a LoginListener, and listener calls are
 * skipped while none is set. setForgotPasswordMode switches between the two user id modes, and
 * several methods read the name label's visibility to tell which mode is active.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.res.ResourcesCompat;

import com.obrito.plugin.widget.edittext.SyfEditText;

public class LoginView extends ScrollView {
    public AppCompatButton applyButton;
    public AppCompatButton helpButton;
    public AppCompatButton loginButton;
    public AppCompatButton privacyButton;
    public AppCompatButton registerButton;
    public AppCompatButton termsButton;
    public ImageView biometricsIcon;
    public ImageView topBanner;
    public ImageView userProfileImage;
    public ContentItem continueContent;
    public LoginListener listener = null;
    public SyfEditText passwordField;
    public SyfEditText userNameField;
    public TextView legalText;
    public TextView loginTitle;
    public TextView notYouText;
    public TextView userName;
    public View bottomFooter;
    public View applyRegisterDivider;
    public View loginDivider;
    public View termsPrivacyDivider;
    public String helpLabel;
    public String forgotPasswordLabel;
    /**
     * Requires at least one non-whitespace character: "" or "   " cannot match, while " a" can.
     * Both fields use it as their validator pattern.
     */
    public String nonBlankPattern = "\\s*\\S+.*";
    public String usernameError;
    public String passwordError;

    public LoginView(Context context) {
        super(context);


        setId(R.id.sypi_login_loading);

        inflateView();
    }

    public String getPassword() {
        return passwordField.getTextAsString();
    }

    public ImageView getTopBanner() {
        return topBanner;
    }

    /**
     * When the name label is visible the user is already known, so the id comes from the label's
     * text instead of the editable field.
     */
    public String getUserId() {
        if( userName.getVisibility() == View.VISIBLE ){
            return userName.getText().toString();
        }else {
            return userNameField.getTextAsString();
        }
    }

    public void setPassword(String password) {
        passwordField.setText(password);
    }

    public void setUserEditText(String wholeName) {
        userNameField.setText(wholeName);
    }

    public void setUserTitle(String wholeName) {
        userName.setText(wholeName);
    }

    /**
     * false uses INVISIBLE rather than GONE, so the hidden form still takes up its layout space.
     */
    public void setViewVisibility(boolean loggedOut) {
        if (loggedOut) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.INVISIBLE);
        }

    }

    public final boolean isPasswordValid() {
        return passwordField.getValidator().validate();
    }

    /**
     * In known-user mode the label supplies the id, so there is nothing to check and the field's
     * validator is skipped.
     */
    public final boolean isUserIdValid() {
        if( userName.getVisibility() == View.VISIBLE ){
            return true;
        }else {
            return userNameField.getValidator().validate();
        }
    }

    public final void onApplyClick(View view) {
        if (listener != null) {
            listener.onApply();
        }
    }

    public final void onBiometricsClick(View view) {
        LoginListener listener = this.listener;
        if (listener != null) {
            listener.showBiometricPrompt();
        }
    }

    /**
     * Disables both fields and the apply, register, help, terms and privacy buttons; enableInputs
     * turns exactly the same set back on.
     */
    public void disableInputs() {
        userNameField.setEnabled(false);
        passwordField.setEnabled(false);
        applyButton.setEnabled(false);
        registerButton.setEnabled(false);
        helpButton.setEnabled(false);
        termsButton.setEnabled(false);
        privacyButton.setEnabled(false);
    }

    public void enableInputs() {
        userNameField.setEnabled(true);
        passwordField.setEnabled(true);
        applyButton.setEnabled(true);
        registerButton.setEnabled(true);
        helpButton.setEnabled(true);
        termsButton.setEnabled(true);
        privacyButton.setEnabled(true);
    }

    public final void onHelpClick(View view) {
        if (listener != null) {
            // The flag is true only while the editable user id field is in use, that is, when the
            // name label is not visible.
            boolean showButton = (userName.getVisibility() != View.VISIBLE);
            listener.openForgotCredentials(showButton);
        }
    }

    /**
     * Fills the parent and stretches the content to the viewport. Views are bound before listeners
     * are set because setClickListeners dereferences the cached fields.
     */
    public final void inflateView() {
        this.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        this.setFillViewport(true);

        LayoutInflater.from(getContext()).inflate(R.layout.sypi_login, this, true);

        bindViews();
        setClickListeners();
    }

    public final void setClickListeners() {
        notYouText.setOnClickListener(this::onNotYouClick);
        helpButton.setOnClickListener(this::onHelpClick);
        loginButton.setOnClickListener(this::onLoginClick);
        biometricsIcon.setOnClickListener(this::onBiometricsClick);
        registerButton.setOnClickListener(this::onRegisterClick);
        applyButton.setOnClickListener(this::onApplyClick);
        termsButton.setOnClickListener(this::onTermsClick);
        privacyButton.setOnClickListener(this::onPrivacyClick);

        // Acts only on a non-cancelled enter key release while a listener is set. The user id is
        // checked before the password, so a password error appears only once the id passes.
        // Returning false on failure leaves the event unconsumed; true is returned only when login
        // is started.
        passwordField.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP
                    && keyCode == KeyEvent.KEYCODE_ENTER && listener != null && !event.isCanceled()) {

                //Validate the user id and the password
                if (!isUserIdValid()) {
                    userNameField.setError(usernameError);
                    return false;
                }

                if (!isPasswordValid()) {
                    passwordField.setError(passwordError);
                    return false;
                }

                listener.onUserLogin();
                return true;
            }

            return false;
        });

    }

    /**
     * Hides the keyboard and clears focus even when no listener is set. When both inputs fail,
     * both errors are shown at once; otherwise the first failing input gets its error, and login
     * starts only when both pass.
     */
    public final void onLoginClick(View view) {
        ViewAccessibility.hideKeyboard();
        passwordField.clearFocus();
        userNameField.clearFocus();
        if (listener == null) {
            return;
        }

        //validations, will also display errors if any.
        if (!isUserIdValid() && !isPasswordValid()) {
            passwordField.setError(passwordError);
            userNameField.setError(usernameError);
        } else if (!isUserIdValid()) {
            userNameField.setError(usernameError);
        } else if (!isPasswordValid()) {
            passwordField.setError(passwordError);
        } else {
            listener.onUserLogin();
        }
    }

    /**
     * Returns to the editable user id mode and hides biometrics. The field is focused only after
     * setForgotPasswordMode(false) has made it visible again.
     */
    public final void onNotYouClick(View view) {
        //hide the keyboard
        ViewAccessibility.hideKeyboard();
        passwordField.clearFocus();
        setForgotPasswordMode(false);
        setBiometricsVisible(false);

        if (listener != null) {
            listener.onChangeUsername();
        }
        ViewAccessibility.focusAndShowKeyboard(userNameField);
    }

    /**
     * true shows the name label and the "not you" link and hides the title and the user id field;
     * false does the reverse. The help button text comes from helpLabel or forgotPasswordLabel,
     * which applyTheme fills in, so calling this earlier sets a null label.
     */
    public void setForgotPasswordMode(boolean isForgotPassword) {
        int textTitleIndex = isForgotPassword ? View.GONE : View.VISIBLE;
        int forgotPasswordIndex = isForgotPassword ? View.VISIBLE : View.GONE;
        loginTitle.setVisibility(textTitleIndex);
        userNameField.setVisibility(textTitleIndex);
        userName.setVisibility(forgotPasswordIndex);
        notYouText.setVisibility(forgotPasswordIndex);
        String buttonText = isForgotPassword ? forgotPasswordLabel : helpLabel;
        helpButton.setText(buttonText);
    }

    /**
     * Hides or shows the apply button and both dividers around it; the register button keeps its
     * visibility.
     */
    public void setRegistrationHidden(boolean hidden){
        int visibility = hidden ? GONE : VISIBLE;

        applyButton.setVisibility(visibility);
        applyRegisterDivider.setVisibility(visibility);
        loginDivider.setVisibility(visibility);
    }

    public final void onPrivacyClick(View view) {
        LoginListener listener = this.listener;
        if (listener != null) {
            listener.onPrivacyPolicyClicked();
        }

    }

    public final void onRegisterClick(View view) {
        LoginListener listener = this.listener;
        if (listener != null) {
            listener.onRegister();
        }
    }

    public final void onTermsClick(View view) {
        LoginListener listener = this.listener;
        if (listener != null) {
            listener.onTermsClicked();
        }
    }

    public final void bindViews() {
        bottomFooter = findViewById(R.id.glBottomFooter);
        applyRegisterDivider = findViewById(R.id.applyRegisterDivider);
        loginDivider = findViewById(R.id.loginDivider);
        termsPrivacyDivider = findViewById(R.id.termsPrivacyDivider);
        userProfileImage = findViewById(R.id.userProfileImage);
        loginTitle = findViewById(R.id.loginTitle);
        userName = findViewById(R.id.userName);
        notYouText = findViewById(R.id.tvNotYou);
        biometricsIcon = findViewById(R.id.biometricsIcon);
        userNameField = findViewById(R.id.etUserName);
        passwordField = findViewById(R.id.etPassword);
        helpButton = findViewById(R.id.btnLoginHelp);
        loginButton = findViewById(R.id.btnLogin);
        applyButton = findViewById(R.id.btnApply);
        registerButton = findViewById(R.id.btnRegister);
        topBanner = findViewById(R.id.topBanner);
        termsButton = findViewById(R.id.btnTerms);
        privacyButton = findViewById(R.id.btnPrivacy);
        legalText = findViewById(R.id.legalText);
    }

    /**
     * Hiding uses INVISIBLE, so the icon keeps its slot in the layout.
     */
    public void setBiometricsVisible(boolean visible) {
        int visibility = (visible) ? View.VISIBLE : View.INVISIBLE;
        biometricsIcon.setVisibility(visibility);
    }

    /**
     * Without styles the method returns at once, leaving every label, input limit, error message
     * and validator unset.
     */
    public void applyTheme(ConfigManager2 configManager2) {
        FormStyle styles = configManager2.getStyles();
        if (styles == null) {
            return;
        }
        styles.applyBackground(this);

        // The footer and both registration dividers take the quaternary color.
        bottomFooter.setBackgroundColor(styles.getQuaternaryColor());
        styles.applyBackgroundKey(applyRegisterDivider, "quaternary");
        styles.applyBackgroundKey(loginDivider, "quaternary");

        //avatar and profile
        Drawable scaledDrawable = ResourcesCompat.getDrawable(
                getResources(),
                R.drawable.sypi_ic_sypi_login_user_profile,
                null);


        // The profile icon is tinted with the primary color only if the drawable resolves.
        if (scaledDrawable != null) {
            scaledDrawable.setTint(styles.getPrimaryColor());
            userProfileImage.setImageDrawable(scaledDrawable);
        }

        //login title
        String loginTitleText = configManager2.getContent("login", "loginAccountTitle").getValue();

        loginTitle.setText(loginTitleText);
        styles.applyOnBackgroundText(loginTitle);

        //username
        styles.applyOnBackgroundText(userName);//if Not you button is clicked

        //Not you
        String notYouLabel = configManager2.getContent("login", "notYouButton").getValue();
        notYouText.setText(notYouLabel);
        notYouText.setTextColor(styles.getPrimaryColor());

        //lower inputs
        configManager2.getContent("login", "usernamePlaceholder").bindEditText(userNameField);
        configManager2.getContent("login", "passwordPlaceholder").bindEditText(passwordField);
        passwordField.setEndIconTintList(ColorStateList.valueOf(styles.getOnBackgroundColor()));
        // Maximum lengths come from the "validation" business rules and are applied to the fields
        // as input limits.
        int username_maxChars = configManager2.getBusinessRules().getInt("validation", "username", "maxCharacters");
        int password_maxChars = configManager2.getBusinessRules().getInt("validation", "password", "maxCharacters");

        userNameField.setInputLength(username_maxChars);
        passwordField.setInputLength(password_maxChars);

        // Error messages are kept in fields as well as passed to the validators, because the click
        // and key handlers set them directly on failure.
        usernameError = configManager2.getContent("login", "usernameError").getValue();
        userNameField.createRegexValidator("", usernameError, nonBlankPattern);
        passwordError = configManager2.getContent("login", "passwordError").getValue();
        passwordField.createRegexValidator("", passwordError, nonBlankPattern);

        continueContent = configManager2.getContent("login", "continueButton");
        continueContent.applyOutlineStyle(loginButton);

        // Both help labels are kept so that setForgotPasswordMode can swap the button text later;
        // the plain help label is shown first.
        helpLabel = configManager2.getContent("login", "helpButton").getValue();
        forgotPasswordLabel = configManager2.getContent("login", "forgotPasswordButton").getValue();
        helpButton.setText(helpLabel);
        helpButton.setTextColor(styles.getPrimaryColor());

        //biometrics icon
        if (biometricsIcon.getDrawable() != null) {
            biometricsIcon.getDrawable().setTint(styles.getPrimaryColor());
        }
        biometricsIcon.setContentDescription("Fingerprint/Face Authentication login for my app");

        //Apply Button
        String applyText = configManager2.getContent("login", "applyButton").getValue();
        applyButton.setText(applyText);
        applyButton.setTextColor(styles.getPrimaryColor());

        // The apply and register buttons each get a leading icon tinted with the primary color.
        Drawable cardDrawable = getResources().getDrawable(R.drawable.sypi_ic_creditcard);
        cardDrawable.setTint(styles.getPrimaryColor());

        applyButton.setCompoundDrawablesWithIntrinsicBounds(cardDrawable, null, null, null);

        //Register Button
        String registerText = configManager2.getContent("login", "registerButton").getValue();
        registerButton.setText(registerText);
        registerButton.setTextColor(styles.getPrimaryColor());

        Drawable registerDrawable = getResources().getDrawable(R.drawable.sypi_register);
        registerDrawable.setTint(styles.getPrimaryColor());

        registerButton.setCompoundDrawablesWithIntrinsicBounds(registerDrawable, null, null, null);

        //Terms Button
        String termsText = configManager2.getContent("login", "termsButton").getValue();
        termsButton.setText(termsText);
        termsButton.setTextColor(styles.getPrimaryColor());

        //dotted line divider
        Drawable drawable = getResources().getDrawable(R.drawable.sypi_ic_dot_black);
        drawable.setTint(styles.getPrimaryColor());

        termsPrivacyDivider.setBackground(drawable);

        String privacyText = configManager2.getContent("login", "privacyButton").getValue();
        privacyButton.setText(privacyText);
        privacyButton.setTextColor(styles.getPrimaryColor());

        String disclaimer = configManager2.getContent("login", "disclaimerTitle").getValue();
        // Every "company_name" in the disclaimer is replaced with the configured company name
        // before it is shown.
        disclaimer = disclaimer.replace("company_name", configManager2.getCompanyName());
        legalText.setText(disclaimer);
        legalText.setTextColor(styles.getOnQuaternaryColor());
        legalText.setAlpha(0.38f);
    }

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }
}
