/*
 * Shows a feedback prompt that the user cannot cancel, styled from the host's config, with two
 * buttons. One pushes FeedbackNpsPresenter, the other records the dismissal date through
 * FeedbackHelper, and both close the dialog and send a tracking action. The host must be supplied
 * through attach before setupDialog, onResume or either click runs, since each of these uses it. A
 * listener passed to newInstance is called once when the dialog is dismissed, whatever closed it.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

/**
 * The Dialog fragment that asks the user for feedback.
 */
public class FeedbackDialogFragment extends DialogFragment implements SessionAware {

    public AppCompatButton giveFeedbackButton;
    public TextView notNowButton;
    public ViewGroup contentContainer;
    public TextView headerView;
    public TextView messageView;
    public PlugInCore host;
    /**
     * Cleared after its first call in onDismiss, so a repeated dismissal does not refresh twice.
     */
    public RefreshListener dismissListener;
    public View rootView;

    public static FeedbackDialogFragment newInstance(RefreshListener refreshListener) {
        FeedbackDialogFragment feedbackDialogFragment = new FeedbackDialogFragment();
        feedbackDialogFragment.dismissListener = refreshListener;
        return feedbackDialogFragment;
    }

    public final void onNotNowClicked(View view) {
        // Stored through FeedbackHelper before the dialog closes; nothing in this class reads it
        // back.
        FeedbackHelper.saveDismissDate();
        dismiss();
        host.getPluginConfig()
                .trackAction()
                .hitType((TrackingEvent.HitType.Event))
                .category("feedback")
                .action("not give feedback now")
                .interaction("tap")
                .send();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onRefresh();
            dismissListener = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        int statusBarMargin = (int) getResources().getDimension(R.dimen.sypi_margin_large);
        int feedbackMargin = (int) getResources().getDimension(R.dimen.sypi_margin_horizontal);
        // Width is the screen width, less twice the horizontal margin, plus one large margin. With
        // a 1080-pixel screen, a 48-pixel horizontal margin and a 64-pixel large margin, that is
        // 1080 - 96 + 64 = 1048 pixels, taken from the system display metrics rather than the
        // window's.
        params.width = Resources.getSystem().getDisplayMetrics().widthPixels - 2 * feedbackMargin + statusBarMargin;
        getDialog().getWindow().setAttributes(params);
        host.getPluginConfig()
                .trackState("account")
                .subSection("feedback")
                .pageLevel("1")
                .send();
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        // Inflated with no parent because the dialog takes it as its content through
        // setContentView.
        rootView = LayoutInflater.from(dialog.getContext()).inflate(R.layout.sypi_feedback_popup_view, null);
        contentContainer = rootView.findViewById(R.id.container);
        headerView = rootView.findViewById(R.id.tvHeader);
        messageView = rootView.findViewById(R.id.tvMessage);
        giveFeedbackButton = rootView.findViewById(R.id.giveFeedback);
        giveFeedbackButton.setOnClickListener(view -> onGiveFeedbackClicked(view));
        notNowButton = rootView.findViewById(R.id.notRightNow);
        notNowButton.setOnClickListener(view -> onNotNowClicked(view));
        // Together with setCancelable(false) below, this stops both outside touches and back from
        // closing the dialog, so only the two buttons can.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(rootView);
        // Without a network client or a config manager there is nothing to style from, so the
        // dialog closes at once after its views are inflated.
        if(host.getNetworkClient() == null || host.getConfigManager() == null){
            dismiss();
        }else{
            // The network client is passed as the ConfigManager2 that supplies both styles and
            // text.
            applyTheme(host.getNetworkClient(),host.getConfigManager());
        }
        setCancelable(false);
    }

    @Override
    public void attach(PlugInCore pluginHost) {
        this.host = pluginHost;
    }

    public final void onGiveFeedbackClicked(View view) {
        dismiss();
        // The dialog closes before the survey screen is pushed on the host's navigator.
        host.getNavigator().push(new FeedbackNpsPresenter(host));
        host.getPluginConfig()
                .trackAction()
                .hitType((TrackingEvent.HitType.Event))
                .category("feedback")
                .action("give feedback")
                .interaction("tap")
                .send();
    }

    public void applyTheme(ConfigManager2 themeProvider, PlugInInitializer plugInInitializer) {
        contentContainer.setBackgroundColor(themeProvider.getStyles().getDefaultBackgroundColor());
        themeProvider.getElement("appFeedback","prompt","title")
                .applyTo(headerView);
        themeProvider.getElement("appFeedback","prompt","subtitle")
                .applyTo(messageView);
        themeProvider.getElement("appFeedback","prompt","continueButton")
                .applyToButton(giveFeedbackButton);
        themeProvider.getStyles().applySurfaceBackground(contentContainer);
        themeProvider.getElement("appFeedback","prompt","cancelButton")
                .applyToTextButton(notNowButton);

        // The cancel label is read again and underlined over its whole length; because it is set
        // last, this underlined copy is the text shown.
        String textNotNow = themeProvider.getElement("appFeedback","prompt","cancelButton").getText();
        SpannableString spannableNotNow = new SpannableString(textNotNow);
        spannableNotNow.setSpan(new UnderlineSpan(), 0, spannableNotNow.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        notNowButton.setText(spannableNotNow);
    }
}
