package com.obrito.plugin;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The go-paperless form: one choice per statement delivery option, the terms link, the
 * agreement box and the submit button, all handed to the enrollment presenter.
 */
public class EnrollmentView extends LinearLayout {
    public final EStatementEnrollmentPresenter presenter;
    public final TextView headerText;
    public final RadioGroup optionGroup;
    public final TextView termsLink;
    public final CheckBox agreeBox;
    public final AppCompatButton submitButton;

    public EnrollmentView(Context context, EStatementEnrollmentPresenter presenter) {
        super(context);
        this.presenter = presenter;
        setOrientation(VERTICAL);
        headerText = new TextView(context);
        optionGroup = new RadioGroup(context);
        termsLink = new TextView(context);
        agreeBox = new CheckBox(context);
        submitButton = new AppCompatButton(context);
        addView(headerText);
        addView(optionGroup);
        addView(termsLink);
        addView(agreeBox);
        addView(submitButton);
        optionGroup.setOnCheckedChangeListener((group, id) -> presenter.selectOption(id));
        termsLink.setOnClickListener(v -> presenter.openTermsAndConditions());
        agreeBox.setOnCheckedChangeListener((box, checked) -> presenter.onPaperlessAgreed(checked));
        submitButton.setOnClickListener(v -> presenter.submitEnrollment(presenter.getCurrentOption()));
    }

    /** Fills the form for the account: its options, with the current one checked. */
    public void bind(ConfigManager2 content, String accountType, String last4) {
        content.getContent("goPaperless", "enrollmentView", "header").applyText(headerText);
        optionGroup.removeAllViews();
        for (Object item : presenter.getOptions()) {
            StatementDeliveryPreference option = (StatementDeliveryPreference) item;
            RadioButton button = new RadioButton(getContext());
            button.setId(option.getResourceId());
            content.getContent("goPaperless", "enrollmentView", option.getKey().toLowerCase()).applyText(button);
            optionGroup.addView(button);
        }
        StatementDeliveryPreference current = presenter.getCurrentOption();
        if (current != null) {
            optionGroup.check(current.getResourceId());
        }
        content.getContent("goPaperless", "enrollmentView", "termsLink").applyLinkStyle(termsLink);
        content.getContent("goPaperless", "enrollmentView", "agreement").applyText(agreeBox);
        content.getContent("goPaperless", "enrollmentView", "submitButton").applyPrimaryStyle(submitButton);
    }
}
