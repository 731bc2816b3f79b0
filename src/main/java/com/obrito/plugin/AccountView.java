/*
 * Builds the account home screen as a CoordinatorLayout: the constructor inflates the layout, and
 * setPresenters stores three helper objects, looks up every child view and wires click listeners,
 * in that order. Bind methods then read strings and styles from a ConfigManager2 and cache some of
 * them in fields that later calls depend on. For example, bindHome fills minimumDueStr and
 * availableBalanceStr before bindAccountSummary reads them, and bindAutoPay fills the auto-pay
 * strings before showAutoPayStatus uses them. Show, hide and error methods switch each card
 * between loading, error and content states, and user clicks are forwarded to the AccountPresenter
 * held in presenter.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.TextViewCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.obrito.plugin.model.Account;
import com.obrito.plugin.widget.BaseAlertView;

import java.util.Iterator;
import java.util.List;

public class AccountView extends CoordinatorLayout {
    /**
     * View references in this block stay null until bindViews runs, which happens inside
     * setPresenters, so no bind or show method should be called before that.
     */
    public TextView accountEndingText;
    public ImageView creditCardImage;
    public TextView accountBalanceText;
    public TextView availableBalanceText;
    public TextView minimumDueText;
    public TextView daysTillDueText;
    public AppCompatButton makePaymentButton;
    public TextView greetingText;
    public TextView switchCardButton;
    public Group enrollAutoPayGroup;
    public Group paymentInfoGroupOne;
    public Group paymentInfoGroupTwo;
    public Group paymentErrorGroup;
    public Group statementGroup;
    public TextView rewardsCardDisclaimer;
    public TextView enrollAutoPayText;
    public ExtendedFloatingActionButton digitalCardFab;
    public LinearLayout bottomSheet;

    public ProgressBar paymentCardProgress;
    public ProgressBar shopPointsProgress;
    public ProgressBar rewardsCardProgress;
    public TextView paymentRetryButton;
    public TextView shopPointsRetryButton;
    public TextView rewardsCardRetryButton;
    public TextView paymentCardErrorText;
    public TextView activityErrorText;
    public TextView activityRetryButton;
    public TextView rewardsCardErrorText;
    public View upperLayoutMask;
    public View lowerLayoutMask;
    public TextView autoPayPrefixView;
    public TextView autoPayStatusText;
    public TextView requestCreditLimitLink;

    public View activityCardDivider;
    public CardView paymentCard;
    public ImageView rewardsCardCaret;
    public TextView currentBalanceDisclaimer;
    public ImageView shopPointsCaret;
    public ViewGroup activityList;
    public TextView activityMessageText;
    public TextView viewStatementsLink;
    public ProgressBar activityProgress;
    public CardView activityCard;
    public TextView shopPointsErrorText;
    public TextView shopPointsAmountText;
    public CardView offerCard;
    public ImageView autoPayDot;

    public PaperlessCardFooter paperlessFooter;
    public ImageView paperlessCaret;
    public TextView paperlessLabel;
    public ImageView pastDueIcon;

    public TextView rewardsCardLabel;
    public TextView accountBalanceLabel;
    public TextView paymentDueLabel;
    public TextView activityLabel;
    public TextView shopPointsLabel;
    public TextView shopPointsDescText;
    public TextView shopPointsFooterText;
    public CardView swpCard;
    public ViewGroup upperLayout;
    public CardView rewardsCard;
    public CardView cashBackRewardsCard;
    public CardView creditScoreCard;
    public BaseAlertView activateCardView;
    public BaseAlertView freezeAlertView;
    public BaseAlertView statusCardView;

    /**
     * These three helpers are stored by setPresenters and take over the offers list, the cash-back
     * card and the payment section, so this view only forwards to them.
     */
    public OffersViewHolder activityPresenter;
    public ViewGroup cashBackLayout;
    public CashBackRewardsView summaryPresenter;
    public CreditScoreCard2 paymentPresenter;
    public BottomSheetBehavior bottomSheetBehavior;
    /**
     * Set by setPresenter; every click handler calls it without a null check, while
     * onAttachedToWindow and bindCreditLimitIncrease guard against it still being null.
     */
    public AccountPresenter presenter;
    public RewardsProgressView rewardsProgressView;
    /**
     * Filled by bindAutoPay from config content; showAutoPayStatus reads them, so bindAutoPay has
     * to run before any auto-pay state is shown.
     */
    public String autoPayPrefixText;
    public String autoPayOffText;
    public String autoPayOnText;
    public String autoPayEnrollText;
    public String autoPayOnDescription;
    public String autoPayOffDescription;
    public String autoPayScheduledText;
    /**
     * Both labels are cached by bindHome and read by bindAccountSummary, which appends their text
     * after the formatted amounts.
     */
    public ContentItem minimumDueStr;
    public ContentItem availableBalanceStr;

    /**
     * These overlays carry one combined label-plus-value description built in bindAccountSummary,
     * so a screen reader announces balance and due date as single items.
     */
    public View balanceAccessibilityOverlay;
    public View dueDateAccessibilityOverlay;


    /**
     * Inflating with attachToRoot set to true makes the layout's children direct children of this
     * view, which is what lets bindViews find them with findViewById on this.
     */
    public AccountView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_account_view, this, true);
        // The view fills its parent in both directions; the bottom sheet peek height computed
        // later depends on this full height.
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Looks up every child by id and then configures the bottom sheet; it must follow inflation
     * and must precede setClickListeners, which dereferences these fields.
     */
    public final void bindViews() {
        upperLayout = findViewById(R.id.upperLayout);
        upperLayoutMask = findViewById(R.id.upperLayoutMask);
        bottomSheet = findViewById(R.id.bottomSheet);
        lowerLayoutMask = findViewById(R.id.lowerLayoutMask);
        digitalCardFab = findViewById(R.id.fabDigitalCard);
        creditCardImage = findViewById(R.id.ivCreditCard);
        greetingText = findViewById(R.id.tvGreeting);
        switchCardButton = findViewById(R.id.tvSwitchCard);
        accountEndingText = findViewById(R.id.tvAccountEnding);
        minimumDueText = findViewById(R.id.tvMinimumDue);
        daysTillDueText = findViewById(R.id.tvDaysTillDue);
        balanceAccessibilityOverlay = findViewById(R.id.balanceAccessibilityOverlay);
        dueDateAccessibilityOverlay = findViewById(R.id.dueDateAccessibilityOverlay);

        accountBalanceText = findViewById(R.id.tvAccountBalance);
        availableBalanceText = findViewById(R.id.tvAvailableBalance);
        paymentCard = findViewById(R.id.paymentCard);

        activityCard = findViewById(R.id.activityCard);
        activityCardDivider = findViewById(R.id.activity_card_divider);
        activityList = findViewById(R.id.activityMessage);

        swpCard = findViewById(R.id.swpCard);
        activityMessageText = findViewById(R.id.tvActivityMessage);
        shopPointsErrorText = findViewById(R.id.tvShopPointsError);

        shopPointsAmountText = findViewById(R.id.tvShopPointsAmount);
        shopPointsDescText = findViewById(R.id.tvShopPointsDesc);
        shopPointsFooterText = findViewById(R.id.tvShopPointsFooter);
        shopPointsCaret = findViewById(R.id.ivShopPointsCaret);

        offerCard = findViewById(R.id.offerCard);
        makePaymentButton = findViewById(R.id.btnMakePayment);

        accountBalanceLabel = findViewById(R.id.tvAccountBalanceLabel);
        paymentDueLabel = findViewById(R.id.tvPaymentDueLabel);
        activityLabel = findViewById(R.id.tvActivityLabel);
        shopPointsLabel = findViewById(R.id.tvShopPointsLabel);
        paymentCardErrorText = findViewById(R.id.tvPaymentCardError);
        autoPayPrefixView = findViewById(R.id.tvAutoPayPrefix);
        autoPayStatusText = findViewById(R.id.tvAutoPayStatus);
        enrollAutoPayText = findViewById(R.id.tvEnrollAutoPay);
        autoPayDot = findViewById(R.id.ivAutoPayDot);
        currentBalanceDisclaimer = findViewById(R.id.tvCurrentBalanceDisclaimer);
        requestCreditLimitLink = findViewById(R.id.tvRequestCreditLimitIncrease);

        enrollAutoPayGroup = findViewById(R.id.enrollAutoPayGroup);
        paymentInfoGroupOne = findViewById(R.id.paymentInfoGroupOne);
        paymentInfoGroupTwo = findViewById(R.id.paymentInfoGroupTwo);
        paymentErrorGroup = findViewById(R.id.paymentErrorGroup);
        paymentCardProgress = findViewById(R.id.paymentCardProgressView);
        statementGroup = findViewById(R.id.groupViewStatement);
        paymentRetryButton = findViewById(R.id.tvPaymentRetry);
        shopPointsRetryButton = findViewById(R.id.tvShopPointsRetry);
        shopPointsProgress = findViewById(R.id.shopPointsLoadingProgressView);
        pastDueIcon = findViewById(R.id.ivPastDueIcon);

        activityErrorText = findViewById(R.id.tvActivityError);
        activityRetryButton = findViewById(R.id.tvActivityRetry);
        activityProgress = findViewById(R.id.activityProgressView);
        // The paperless footer is wrapped in a helper object rather than held as a raw view; show,
        // hide, content and click actions all go through that wrapper.
        paperlessFooter = new PaperlessCardFooter(findViewById(R.id.paperlessCardFooter));
        paperlessLabel = findViewById(R.id.tvPaperlessLabel);
        paperlessCaret = findViewById(R.id.ivPaperlessCaret);
        viewStatementsLink = findViewById(R.id.tvViewStatementsLink);
        freezeAlertView = findViewById(R.id.freezeAlertView);

        activateCardView = findViewById(R.id.activateCard);
        statusCardView = findViewById(R.id.statusCard);

        creditScoreCard = findViewById(R.id.creditScoreCard);

        rewardsCard = findViewById(R.id.rewardsCard);
        rewardsCardLabel = findViewById(R.id.tvRewardsCardLabel);
        rewardsCardCaret = findViewById(R.id.rewardsCardCaret);
        rewardsProgressView = findViewById(R.id.rewardsProgressViewGroup);
        rewardsCardProgress = findViewById(R.id.rewardsCardLoadingProgressView);
        rewardsCardDisclaimer = findViewById(R.id.tvRewardsCardDisclaimer);
        rewardsCardErrorText = findViewById(R.id.tvRewardsCardError);
        rewardsCardRetryButton = findViewById(R.id.rewardsCardRetry);

        cashBackLayout = findViewById(R.id.cashBackRewardLayout);
        cashBackRewardsCard = findViewById(R.id.cashBackRewardsCard);
        // Runs last because it needs bottomSheet, upperLayout, creditCardImage, greetingText,
        // accountEndingText and digitalCardFab, all assigned above.
        setupBottomSheet();
    }

    public final void onShopPointsCardClick(View v) {
        presenter.onRewardsProgramClick();
    }

    public final void onActivityListClick(View v) {
        presenter.onActivityClick();
    }

    public final void onActivityCardClick(View v) {
        presenter.onActivityClick();
    }

    public final void onRewardsRetryClick(View v) {
        presenter.onActivityRefresh();
    }

    public final void onRewardsCardClick(View v) {
        presenter.onRewardsClick();
    }

    public final void onViewStatementsClick(View v) {
        presenter.onStatementsClick();
    }

    public final void onActivityRetryClick(View v) {
        presenter.onPaymentClick();
    }

    /**
     * BottomSheetBehavior.from throws an IllegalArgumentException when bottomSheet is not a
     * CoordinatorLayout child with a BottomSheetBehavior in its layout params, so the layout must
     * declare that behavior.
     */
    public final void setupBottomSheet() {
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // With the sheet expanded over the header, the card image, greeting and account
                // ending are removed from accessibility so screen readers skip hidden content.
                // Collapsing restores them. Other states such as dragging or settling leave the
                // current setting as it is.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    creditCardImage.setImportantForAccessibility(
                            View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    greetingText.setImportantForAccessibility(
                            View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    accountEndingText.setImportantForAccessibility(
                            View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    creditCardImage.setImportantForAccessibility(
                            View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    greetingText.setImportantForAccessibility(
                            View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    accountEndingText.setImportantForAccessibility(
                            View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            }
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // slideOffset runs from 0 when collapsed to 1 when expanded. Past the halfway
                // point the FAB shrinks to its icon: 0.6 shrinks it, and 0.4 extends it back with
                // its label.
                if (slideOffset > 0.5) {
                    digitalCardFab.shrink();
                } else {
                    digitalCardFab.extend();
                }
            }
        });
        updatePeekHeight();
    }

    /**
     * Registers a global layout listener that sets the peek height on every layout pass to this
     * view's height minus the upper layout's height, so the collapsed sheet fills the space under
     * the header. For example, 2000 px total minus a 700 px header gives a 1300 px peek. The
     * listener is never removed, and each call registers another one.
     */
    public void updatePeekHeight() {
        this.getViewTreeObserver().addOnGlobalLayoutListener(() ->
                bottomSheetBehavior.setPeekHeight(this.getHeight() - getUpperLayoutHeight()));
    }

    public int getUpperLayoutHeight() {
        return upperLayout.getHeight();
    }

    public final void onDigitalCardClick(View v) {
        presenter.onCardHubClick();
    }

    public final void onPaymentRetryClick(View v) {
        presenter.onRefresh();
    }

    public final void onEnrollAutoPayClick(View v) {
        presenter.onAutopayClick();
    }

    /**
     * Routes view clicks to the on...Click methods, which forward to presenter; it needs bindViews
     * to have run so none of these fields is null.
     */
    public final void setClickListeners() {
        activityCard.setOnClickListener((v) -> onActivityCardClick(v));

        activityRetryButton.setOnClickListener((v) -> onActivityRetryClick(v));

        makePaymentButton.setOnClickListener((v) -> onMakePaymentClick(v));

        switchCardButton.setOnClickListener((v) -> onSwitchCardClick(v));

        digitalCardFab.setOnClickListener((v) -> onDigitalCardClick(v));

        paymentRetryButton.setOnClickListener((v) -> onPaymentRetryClick(v));

        enrollAutoPayText.setOnClickListener((v) -> onEnrollAutoPayClick(v));

        requestCreditLimitLink.setOnClickListener((v) -> onCreditLimitIncreaseClick(v));

        shopPointsRetryButton.setOnClickListener((v) -> onShopPointsRetryClick(v));

        rewardsCardRetryButton.setOnClickListener((v) -> onRewardsRetryClick(v));

        rewardsCard.setOnClickListener((v) -> onRewardsCardClick(v));

        // The footer wrapper accepts a plain action instead of a View listener, so the presenter
        // call is passed directly.
        paperlessFooter.setOnClickAction(() -> presenter.onPaperlessClick());

        viewStatementsLink.setOnClickListener((v) -> onViewStatementsClick(v));
    }

    public final void onCreditLimitIncreaseClick(View v) {
        presenter.onCreditLimitClick();
    }

    public final void onShopPointsRetryClick(View v) {
        presenter.onRewardsBack();
    }

    public final void onMakePaymentClick(View v) {
        presenter.onMakePaymentClick();
    }

    public final void onSwitchCardClick(View v) {
        presenter.onSwitchCardClick();
    }

    /**
     * The view can be attached before setPresenter is called, so presenter is checked for null
     * here.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (presenter != null) {
            presenter.noOp();
        }
    }

    public final void onActivateCardClick(View v) {
        presenter.onActivateCardClick();
    }

    public final void onFreezeAlertClick(View v) {
        presenter.openUnfreezeAccount();
    }

    public final void onCardImageClick(View v) {
        presenter.onCardImageClick();
    }


    public void showPaymentSectionLoading() {
        paymentPresenter.showLoadingState();
    }

    public void showOffersLoading() {
        activityPresenter.showLoading();
    }

    /**
     * A null or empty string hides the account-ending text entirely instead of showing an empty
     * line; any other value makes it visible and sets it.
     */
    public void setAccountEndingText(String accountEndingText) {
        if (TextUtils.isEmpty(accountEndingText)) {
            this.accountEndingText.setVisibility(GONE);
        } else {
            this.accountEndingText.setVisibility(VISIBLE);
            this.accountEndingText.setText(accountEndingText);
        }
    }

    /**
     * The loading-card drawable is shown in creditCardImage while the image at cardImageUrl is
     * fetched.
     */
    public void setCardImage(String cardImageUrl) {
        ImageLoader.loadImageWithPlaceholder(
                cardImageUrl, creditCardImage, R.drawable.sypi_ic_loading_card);
    }

    /**
     * false shows both mask views over the upper and lower layouts and disables the FAB; true
     * hides the masks and enables it again.
     */
    public void setEnableUIAccess(boolean enabledUIAccess) {
        if (enabledUIAccess) {
            upperLayoutMask.setVisibility(GONE);
            lowerLayoutMask.setVisibility(GONE);
        }
        else {
            upperLayoutMask.setVisibility(VISIBLE);
            lowerLayoutMask.setVisibility(VISIBLE);
        }
        digitalCardFab.setEnabled(enabledUIAccess);
    }
    
    public void setGreetingMessage(String greetingMessage) {
        greetingText.setText(greetingMessage);
    }

    /**
     * Hides both payment info groups and the error group, leaving only the spinner. The activity
     * card is also made non-clickable, which removes its chevron.
     */
    public void showPaymentCardLoading() {
        paymentInfoGroupOne.setVisibility(GONE);
        paymentInfoGroupTwo.setVisibility(GONE);
        paymentErrorGroup.setVisibility(GONE);
        paymentCardProgress.setVisibility(VISIBLE);
        setActivityCardClickable(false);
    }

    /**
     * INVISIBLE, unlike GONE, keeps the progress view, disclaimer, retry and error text taking
     * their layout space, so the rewards card keeps its size while loading. Only the caret is
     * collapsed.
     */
    public void showRewardsLoading() {
        rewardsCardProgress.setVisibility(VISIBLE);
        rewardsCardRetryButton.setVisibility(INVISIBLE);

        rewardsProgressView.setVisibility(INVISIBLE);

        rewardsCardDisclaimer.setVisibility(INVISIBLE);
        rewardsCardErrorText.setVisibility(INVISIBLE);
        rewardsCardCaret.setVisibility(GONE);
        rewardsCard.setClickable(false);
    }

    /**
     * Same pattern as the rewards card: content views become INVISIBLE so the card does not
     * resize, and swpCard stops reacting to clicks until showShopPoints sets a listener again.
     */
    public void showShopPointsLoading() {
        shopPointsProgress.setVisibility(VISIBLE);
        shopPointsErrorText.setVisibility(INVISIBLE);
        shopPointsRetryButton.setVisibility(INVISIBLE);

        shopPointsAmountText.setVisibility(INVISIBLE);
        shopPointsDescText.setVisibility(INVISIBLE);
        shopPointsFooterText.setVisibility(INVISIBLE);
        swpCard.setClickable(false);
    }

    public void showStatementLink() {
        statementGroup.setVisibility(VISIBLE);
    }

    /**
     * Config content is looked up by a path of keys under account/home. If the palette has no
     * "primary" entry, the retry text falls back to red.
     */
    public final void bindRewards(ConfigManager2 content) {
        content.getStyles().applySurfaceBackground(rewardsCard);
        content.getStyles().applyImageTint(rewardsCardCaret, "primary");
        content.getStyles().applyIndeterminateTint(rewardsCardProgress);
        content.getContent(
                "account", "home", "rewards", "headerText").applyText(rewardsCardLabel);
        content.getContent(
                "account", "home", "rewards", "errorText").applyText(rewardsCardErrorText);
        content.getContent(
                "account", "home", "rewards", "footerText").applyText(rewardsCardDisclaimer);
        content.getContent("account", "home", "card", "retryButton").applyText(rewardsCardRetryButton);

        rewardsCardRetryButton.setTextColor(
                content.getStyles().getPaletteColor("primary", Color.RED));

        // The progress view applies its own config content, so its strings and styles are set
        // together with the card's.
        rewardsProgressView.applyContent(content);
    }

    /**
     * Mirrors bindRewards for the shop points card, but the retry text falls back to blue when
     * "primary" is missing from the palette.
     */
    public final void bindShopPoints(ConfigManager2 content) {
        content.getStyles().applyIndeterminateTint(shopPointsProgress);
        content.getContent(
                "account", "home", "shopPoints", "header").applyText(shopPointsLabel);
        content.getContent(
                "account", "home", "shopPoints", "description").applyText(shopPointsDescText);
        content.getContent(
                "account", "home", "shopPoints", "footerText").applyText(shopPointsFooterText);
        content.getContent(
                "account", "home", "shopPoints", "errorText").applyText(shopPointsErrorText);
        // The retry label comes from the shared card/retryButton entry, which the payment,
        // activity and rewards retry buttons also use.
        content.getContent("account", "home", "card", "retryButton").applyText(shopPointsRetryButton);

        shopPointsRetryButton.setTextColor(
                content.getStyles().getPaletteColor("primary", Color.BLUE));
    }

    /**
     * The "accountPageStatus" feature defaults to false when not configured, so the status card
     * stays hidden unless the flag is on. The alert object is captured by the click lambda so a
     * click reports that alert's link text.
     */
    public final void bindAccountStatus(ConfigManager2 content) {
        if (content.getFeatures().isEnabled("accountPageStatus", false)) {
            AccountPageAlert alert = new AccountPageAlert(content);
            statusCardView.applyStyle(alert);
            statusCardView.setVisibility(View.VISIBLE);
            statusCardView.setOnClickListener((v) -> onStatusAlertClick(alert, v));
        } else {
            statusCardView.setVisibility(View.GONE);
        }
    }

    /**
     * Besides the footer content, the link style from goPaperlessEnrolledLabel is applied to the
     * view-statements link.
     */
    public final void bindPaperless(ConfigManager2 content) {
        paperlessFooter.applyContent(content);
        content.getContent("account", "home",
                "activity", "goPaperlessEnrolledLabel").applyLinkStyle(viewStatementsLink);
    }

    /**
     * Only the link text of the alert is passed to the presenter, not the alert itself.
     */
    public final void onStatusAlertClick(AccountPageAlert alert, View v) {
        presenter.onAccountStatusClick(alert.getLinkContent().getText());
    }

    public void hidePaymentCardLoading() {
        paymentCardProgress.setVisibility(GONE);
    }

    public void hideShopPointsCard() {
        swpCard.setVisibility(GONE);
    }

    public void showActivityLoading() {
        activityProgress.setVisibility(VISIBLE);
        activityErrorText.setVisibility(GONE);
        activityRetryButton.setVisibility(GONE);
        activityMessageText.setVisibility(GONE);
        activityList.setVisibility(GONE);
        paperlessFooter.hide();
        statementGroup.setVisibility(GONE);
        setActivityCardClickable(false);

    }

    public void showCashBackError() {
        summaryPresenter.showError();
    }

    public void showCashBackRewardsCard() {
        cashBackRewardsCard.setVisibility(View.VISIBLE);
    }

    public void showCashBackLoading() {
        summaryPresenter.showLoading();
    }

    /**
     * Shows the past-due text and icon when the payment is past due.
     */
    public void bindPastDue(ConfigManager2 content, boolean pastDue) {
        // A false flag leaves daysTillDueText and the icon untouched; bindStyles hides the icon
        // during setup, and showPaymentCardError hides it on error.
        if (pastDue) {
            ContentItem pastDueText = content.getContent(
                    "account", "home", "summary", "paymentPastDueText");
            pastDueText.applyText(daysTillDueText);
            pastDueIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The message is set as both text and content description so screen readers read the same
     * error.
     */
    public void showPaymentCardError(String errorMessage) {
        paymentCardErrorText.setText(errorMessage);
        paymentCardErrorText.setContentDescription(errorMessage);
        pastDueIcon.setVisibility(GONE);
        paymentInfoGroupOne.setVisibility(GONE);
        paymentInfoGroupOne.setVisibility(INVISIBLE);
        paymentInfoGroupTwo.setVisibility(GONE);
        paymentInfoGroupTwo.setVisibility(INVISIBLE);
        paymentErrorGroup.setVisibility(VISIBLE);
        paymentCard.setClickable(false);
    }

    public void hideAutoPayStatus() {
        enrollAutoPayGroup.setVisibility(GONE);
    }

    /**
     * Picks between cached on and off strings, including a spoken description that joins prefix,
     * status and action, then makes the whole group visible.
     */
    public void showAutoPayStatus(boolean isAutoPayEnabled) {
        if (isAutoPayEnabled) {
            autoPayStatusText.setText(autoPayOnText);
            enrollAutoPayText.setText(autoPayScheduledText);
            enrollAutoPayText.setContentDescription(autoPayOnDescription);
        } else {
            autoPayStatusText.setText(autoPayOffText);
            enrollAutoPayText.setText(autoPayEnrollText);
            enrollAutoPayText.setContentDescription(autoPayOffDescription);
        }

        enrollAutoPayGroup.setVisibility(VISIBLE);
    }

    /**
     * The click listener is attached only when the card is shown, so a hidden card never routes
     * clicks.
     */
    public void setActivateCardVisible(boolean isActivateCardActive) {
        if (isActivateCardActive) {
            activateCardView.setVisibility(View.VISIBLE);
            activateCardView.setOnClickListener((v) -> onActivateCardClick(v));
        } else {
            activateCardView.setVisibility(View.GONE);
        }
    }

    /**
     * Called from bindHome. daysTillDueText receives the no-payment-due label as its default until
     * bindAccountSummary sets a real due string, and the past-due icon starts hidden.
     */
    public final void bindStyles(ConfigManager2 content, FormStyle formStyle) {
        formStyle.applyIndeterminateTint(paymentCardProgress);
        formStyle.applySurfaceBackground(paymentCard);
        formStyle.applyOnSurfaceText(availableBalanceText);
        formStyle.applyOnSurfaceText(accountBalanceText);
        formStyle.applyOnSurfaceText(minimumDueText);
        content.getContent(
                "account", "home", "summary", "makePaymentButton").applyButton(makePaymentButton);
        content.getContent(
                "account", "home", "summary", "currentBalanceHeader").applyText(accountBalanceLabel);
        content.getContent("account", "home", "summary", "paymentDueHeader").applyText(paymentDueLabel);
        content.getContent("account", "home", "summary", "noPaymentDueLabel").applyText(daysTillDueText);
        content.getContent("account", "home", "card", "retryButton").applyText(paymentRetryButton);
        content.getContent(
                "account", "home", "summary", "currentBalanceDisclaimerText")
                .applyText(currentBalanceDisclaimer);
        // An alpha of 0.6 dims the disclaimer relative to the balance text.
        currentBalanceDisclaimer.setAlpha(0.6f);

        // The retry text falls back to red and the error text to black when those palette keys are
        // missing.
        paymentRetryButton.setTextColor(formStyle.getPaletteColor(
                "primary", Color.RED));
        paymentCardErrorText.setTextColor(formStyle.getPaletteColor(
                "onSurface", Color.BLACK));

        pastDueIcon.setVisibility(View.GONE);
    }

    /**
     * Forwards the presenter to summaryPresenter and paymentPresenter, so setPresenters must have
     * stored those helpers first or this call fails.
     */
    public void setPresenter(AccountPresenter presenter) {
        this.presenter = presenter;
        summaryPresenter.setPresenter(presenter);
        paymentPresenter.setPresenter(presenter);
    }

    /**
     * Both the recent-transactions and activity names lead to the same rebuild of the activity
     * list.
     */
    public void setRecentTransactions(List<Transaction> transactions, ConfigManager2 content) {
        bindActivity(transactions, content);
    }

    /**
     * Rebuilds the activity list from scratch. Hiding the spinner, error and retry first and
     * clearing old rows means repeated calls replace the list instead of appending to it.
     */
    public void bindActivity(List<Transaction> transactions, ConfigManager2 content) {
        activityProgress.setVisibility(GONE);
        activityRetryButton.setVisibility(GONE);
        activityErrorText.setVisibility(GONE);
        activityList.removeAllViews();
        // An empty list shows the empty-state message in place of the list; either way the card
        // becomes clickable again at the end.
        if (transactions.size() > 0) {
            activityMessageText.setVisibility(GONE);
            activityList.setVisibility(VISIBLE);
            activityList.setOnClickListener((v) -> onActivityListClick(v));

            for (Iterator<Transaction> iterator = transactions.iterator(); iterator.hasNext(); ) {
                Transaction t = iterator.next();

                TransactionItemView itemView = new TransactionItemView(getContext());
                itemView.applyContent(content);
                // The index passed is the child count before this row is added. For three
                // transactions the rows get 0, 1 and 2.
                itemView.bind(t, activityList.getChildCount(), content);
                activityList.addView(itemView);

                // Only the final row hides its divider, so no line is drawn under the last
                // transaction.
                if (!iterator.hasNext()) {
                    itemView.hideDivider();
                }
            }
        } else {
            activityMessageText.setVisibility(VISIBLE);
            activityList.setVisibility(GONE);
        }
        setActivityCardClickable(true);
    }

    /**
     * Clickable and focusable are kept in step, and the right-hand chevron on the label appears
     * only when the card can be tapped, as a visual cue.
     */
    private void setActivityCardClickable(boolean enable) {
        activityCard.setClickable(enable);
        activityCard.setFocusable(enable);

        if (enable) {
            // The arguments are left, top, right and bottom resource ids; 0 means no drawable, so
            // only the right side gets the chevron.
            activityLabel.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.ic_sypi_chevron_right, 0);
        } else {
            activityLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Binds strings and styles to their views on the account page
     */
    public void bindHome(ConfigManager2 content, boolean shouldDisplayRewardsCard) {
        // Applies theme colors and config text to the whole page, then runs the section binders.
        // bindCreditLimitIncrease hides its link here unless presenter is already set and
        // eligible.
        FormStyle formStyle = content.getStyles();

        formStyle.applyMainBackground(this);
        formStyle.applyTextColor(greetingText);
        formStyle.applyTextColor(switchCardButton);
        formStyle.applyTextColor(accountEndingText);
        formStyle.applySurfaceBackground(activityCard);
        formStyle.applySurfaceBackground(swpCard);
        formStyle.applyQuaternaryBackground(activityCardDivider);
        formStyle.applySurfaceBackground(offerCard);
        formStyle.applyOnSurfaceText(activityErrorText);
        formStyle.applyIndeterminateTint(activityProgress);
        formStyle.applySurfaceBackground(cashBackRewardsCard);

        // The bottom sheet's background drawable is tinted in place, so the layout must give the
        // sheet a background.
        bottomSheet.getBackground().setTint(formStyle.getDefaultBackgroundColor());

        bindStyles(content, formStyle);
        bindAccountStatus(content);

        content.getStyles().applyImageTint(shopPointsCaret, "primary");
        content.getStyles().applyTextColorKey(shopPointsAmountText, "primary");

        // Cached for bindAccountSummary, which appends this text after the minimum payment amount.
        minimumDueStr = content.getContent("account", "home", "summary", "minimumPaymentDueText");
        content.getContent("account", "home", "activity", "header").applyText(activityLabel);
        // The chevron that setActivityCardClickable adds to activityLabel is tinted with the
        // primary color through this tint list.
        TextViewCompat.setCompoundDrawableTintList(
                activityLabel, ColorStateList.valueOf(formStyle.getPrimaryColor()));
        content.getContent("account", "home", "activity", "emptyText").applyText(activityMessageText);
        content.getContent("account", "home", "card", "retryButton").applyText(activityRetryButton);
        activityRetryButton.setTextColor(formStyle.getPaletteColor("primary", Color.RED));
        availableBalanceStr = content.getContent("account", "home", "summary", "availableBalanceText");

        // The rewards card follows the caller's flag; the offers card follows the "offersV2"
        // feature, which defaults to false.
        rewardsCard.setVisibility(shouldDisplayRewardsCard ? VISIBLE : GONE);
        offerCard.setVisibility(content.getFeatures().isEnabled("offersV2", false) ? VISIBLE : GONE);

        activityPresenter.applyContent(content);
        cashBackLayout.setBackgroundColor(content.getStyles().getSecondaryBackgroundColor());
        summaryPresenter.applyContent(content);
        paymentPresenter.applyContent(content);

        bindPaperless(content);
        bindAutoPay(content);
        bindCreditLimitIncrease(content);
        bindShopPoints(content);
        bindRewards(content);

        // One onPrimary tint list is shared by the switch-card text and its compound drawable,
        // falling back to white when the palette lacks the key.
        ColorStateList onPrimaryColor =
                ColorStateList.valueOf(formStyle.getPaletteColor("onPrimary", Color.WHITE));
        switchCardButton.setText(content.getContent("account", "home", "switchCardButton").getText());
        switchCardButton.setTextColor(onPrimaryColor);
        TextViewCompat.setCompoundDrawableTintList(switchCardButton, onPrimaryColor);

        creditCardImage.setContentDescription(
                content.getContent("account", "home", "cardArtDescription").getContentDescription());
        freezeAlertView.applyStyle(new UnfreezeCardAlertItem(content));
        activateCardView.applyStyle(new ActivateCardAlertConfig(content));
    }

    /**
     * Wiring entry point: stores the helpers, binds views, which also sets up the bottom sheet,
     * and attaches click listeners. A second call repeats all of it, adding another bottom-sheet
     * callback and layout listener.
     */
    public void setPresenters(
            OffersViewHolder activityPresenter,
            CashBackRewardsView summaryPresenter,
            CreditScoreCard2 paymentPresenter) {
        this.activityPresenter = activityPresenter;
        this.summaryPresenter = summaryPresenter;
        this.paymentPresenter = paymentPresenter;

        bindViews();

        setClickListeners();

        // The greeting is excluded from focus so focus navigation moves past it.
        greetingText.setFocusable(false);
    }

    /**
     * CASH_BACK goes to the cash-back helper; any other reward type, null included, goes to the
     * rewards card error state.
     */
    public void handleRewardsError(RewardType rewardType, String rewardsErrorMessage) {
        if (rewardType == RewardType.CASH_BACK) {
            showCashBackError();
        } else {
            showRewardsError(rewardsErrorMessage);
        }
    }

    /**
     * Same split as handleRewardsError: CASH_BACK loads in the cash-back helper, and every other
     * type shows the rewards card spinner.
     */
    public void handleRewardsLoading(RewardType rewardType) {
        if (rewardType == RewardType.CASH_BACK) {
            showCashBackLoading();
        } else {
            showRewardsLoading();
        }
    }

    public void setCashBackRefreshLimit(int refreshLimitInSeconds) {
        summaryPresenter.setRefreshLimit(refreshLimitInSeconds);
    }

    /**
     * Binds balances, minimum payment due and due date text for the given account
     */
    public void bindAccountSummary(
            ConfigManager2 content,
            Account account,
            String currentDueString) {
        // A null account returns before any view changes, so whatever state the payment card was
        // in, such as loading, stays on screen.
        if (account == null) return;

        String currentBalance = ViewAccessibility.normalizeCurrency(account.getCurrentBalance());
        String availableBalance = ViewAccessibility.normalizeCurrency(account.getAvailableCredit());

        // Builds "<amount> <label>"; for example, an amount of "$25.00" and a label of "Min due"
        // give "$25.00 Min due".
        minimumDueText.setText(
                String.format("%s %s",
                        ViewAccessibility.normalizeCurrency(account.getMinPaymentDue()),
                        minimumDueStr.getText()));

        // A null or empty due string falls back to the configured no-payment-due label; otherwise
        // the given string is shown as is.
        if (TextUtils.isEmpty(currentDueString)) {
            content.getContent("account", "home", "summary",
                    "noPaymentDueLabel").applyText(daysTillDueText);
        } else {
            daysTillDueText.setText(currentDueString);
        }

        // The Make Payment button state comes from the normalized current-balance string.
        updateMakePaymentEnabled(currentBalance);

        accountBalanceText.setText(currentBalance);
        availableBalanceText.setText(String.format("%s %s",
                availableBalance,
                availableBalanceStr.getText()));

        // Showing both info groups and hiding the error group undoes showPaymentCardLoading and
        // showPaymentCardError.
        paymentInfoGroupOne.setVisibility(VISIBLE);
        paymentInfoGroupTwo.setVisibility(VISIBLE);
        paymentErrorGroup.setVisibility(GONE);
        paymentCard.setClickable(false);

        bindPastDue(content, account.isPastDue());

        // Joins the label's content description with the displayed value, so the overlay reads as
        // one phrase; this runs after bindPastDue, which may have replaced the due text.
        String balanceAccessibilityText = String
                .format("%s %s", accountBalanceLabel.getContentDescription(), accountBalanceText.getText());
        balanceAccessibilityOverlay.setContentDescription(balanceAccessibilityText);

        String dueDateAccessibilityText = String
                .format("%s %s", paymentDueLabel.getContentDescription(), daysTillDueText.getText());
        dueDateAccessibilityOverlay.setContentDescription(dueDateAccessibilityText);

        // Run again here so the credit-limit link follows the presenter's eligibility each time a
        // summary is bound.
        bindCreditLimitIncrease(content);
    }

    /**
     * The link is shown only when presenter is set and reports eligibility; it is then tinted with
     * the primary color and given plain text from config.
     */
    public final void bindCreditLimitIncrease(ConfigManager2 content) {
        if (presenter != null && presenter.isCliEligible()) {
            requestCreditLimitLink.setVisibility(VISIBLE);
            requestCreditLimitLink.setTextColor(content.getStyles().getPrimaryColor());
            content.getContent(
                    "account", "home", "summary", "creditLimitIncrease").applyPlainText(requestCreditLimitLink);
        } else {
            requestCreditLimitLink.setVisibility(GONE);
        }
    }

    /**
     * Enables the make payment button only when the current balance is above zero
     */
    public final void updateMakePaymentEnabled(String currentBalance) {
        // Removes dollar signs, commas and periods so the rest parses as an integer. "$1,234.56"
        // becomes 123456, and "$0.00" becomes "000", which parses to 0.
        currentBalance = currentBalance.replaceAll("[$,.]", "");
        // An input made only of removed characters becomes empty and is treated as zero.
        if (TextUtils.isEmpty(currentBalance)) {
            currentBalance = "0";
        }

        int balance;
        try {
            // Any parse failure counts as zero, for example leftover letters or a value above
            // Integer.MAX_VALUE such as "$30,000,000.00" becoming 3000000000.
            balance = Integer.parseInt(currentBalance);
        } catch (Throwable ignored) {
            balance = 0;
        }

        // Only a positive result enables the button, so zero, negative balances such as "-500" and
        // unparseable input all disable it.
        makePaymentButton.setEnabled(balance > 0);
    }

    /**
     * setOnClickListener also makes swpCard clickable again, reversing the setClickable(false)
     * from the loading and error states.
     */
    public void showShopPoints(String message) {
        shopPointsAmountText.setText(message);
        shopPointsProgress.setVisibility(GONE);
        shopPointsErrorText.setVisibility(INVISIBLE);

        shopPointsAmountText.setVisibility(VISIBLE);
        shopPointsDescText.setVisibility(VISIBLE);
        shopPointsFooterText.setVisibility(VISIBLE);
        shopPointsCaret.setVisibility(VISIBLE);

        swpCard.setOnClickListener((v) -> onShopPointsCardClick(v));
    }

    /**
     * The progress view is collapsed with GONE while the disclaimer stays INVISIBLE, and tapping
     * the card is turned off until showRewards runs.
     */
    public void showRewardsError(String error) {
        rewardsCardErrorText.setText(error);
        rewardsProgressView.setVisibility(GONE);
        rewardsCardProgress.setVisibility(GONE);
        rewardsCardErrorText.setVisibility(VISIBLE);
        rewardsCardCaret.setVisibility(GONE);
        rewardsCardDisclaimer.setVisibility(INVISIBLE);
        rewardsCardRetryButton.setVisibility(VISIBLE);
        rewardsCard.setClickable(false);
    }

    /**
     * Binds the data before making the progress view visible, and makes the card tappable again.
     */
    public void showRewards(RewardsProgressView.RewardViewData rewardsViewData) {
        rewardsCardProgress.setVisibility(GONE);
        rewardsCardRetryButton.setVisibility(INVISIBLE);
        rewardsCardErrorText.setVisibility(INVISIBLE);
        rewardsCardLabel.setVisibility(VISIBLE);

        rewardsProgressView.bindRewards(rewardsViewData);
        rewardsProgressView.setVisibility(VISIBLE);
        rewardsCardCaret.setVisibility(VISIBLE);
        rewardsCardDisclaimer.setVisibility(VISIBLE);
        rewardsCardRetryButton.setVisibility(GONE);
        rewardsCard.setClickable(true);
    }

    public void hideCashBackRewardsCard() {
        cashBackRewardsCard.setVisibility(GONE);
    }

    public void showPaymentSectionContent() {
        paymentPresenter.showContent();
    }

    /**
     * The amount and description are made INVISIBLE rather than GONE so the card keeps its size
     * next to the error and retry views.
     */
    public void showShopPointsError(String errorMsg) {
        shopPointsErrorText.setText(errorMsg);
        shopPointsProgress.setVisibility(GONE);
        shopPointsErrorText.setVisibility(VISIBLE);
        shopPointsAmountText.setVisibility(INVISIBLE);
        shopPointsDescText.setVisibility(INVISIBLE);
        shopPointsRetryButton.setVisibility(VISIBLE);
        shopPointsCaret.setVisibility(INVISIBLE);
        swpCard.setClickable(false);
    }

    public void showPaymentSectionError() {
        paymentPresenter.showErrorState();
    }

    /**
     * With card hub inactive the switch-card button is collapsed with GONE, not left blank.
     */
    public void setSwitchCardVisible(boolean isCardHubActive) {
        switchCardButton.setVisibility(isCardHubActive ? VISIBLE : GONE);
    }

    /**
     * Hides the list, spinner and empty message, shows the error with a matching content
     * description, and disables the card and its chevron.
     */
    public void showActivityError(String errorMessage) {
        activityList.setVisibility(GONE);
        activityProgress.setVisibility(GONE);
        activityMessageText.setVisibility(GONE);
        activityErrorText.setText(errorMessage);
        activityErrorText.setContentDescription(errorMessage);
        activityErrorText.setVisibility(VISIBLE);
        activityRetryButton.setVisibility(VISIBLE);
        setActivityCardClickable(false);
    }

    public void setPaperlessFooterVisible(boolean displayPaperless) {
        if (displayPaperless) {
            paperlessFooter.show();
        } else {
            paperlessFooter.hide();
        }
    }

    public void hideOfferCard() {
        offerCard.setVisibility(GONE);
    }

    /**
     * Due and alerted shows the alert state, due alone shows the default state, and not due hides
     * the payment section whatever the alert flag is.
     */
    public void bindPaymentAlerts(boolean paymentDue, boolean cardAlertActive, ConfigManager2 content) {
        if (paymentDue && cardAlertActive) {
            paymentPresenter.showAlertState(content);
        } else if (paymentDue) {
            paymentPresenter.showDefaultState(content);
        } else {
            paymentPresenter.hide();
        }
    }

    /**
     * Applies colors and the prefix text, then caches the status strings that showAutoPayStatus
     * switches between.
     */
    public final void bindAutoPay(ConfigManager2 content) {
        enrollAutoPayText.setTextColor(content.getStyles().getPrimaryColor());
        autoPayDot.setColorFilter(content.getStyles().getQuaternaryColor());
        content.getStyles().applyOnSurfaceText(autoPayPrefixView);
        content.getStyles().applyOnSurfaceText(autoPayStatusText);
        content.getContent("account", "home",
                "summary", "autoPayPrefix").applyPlainText(autoPayPrefixView);

        autoPayPrefixText = content.getContent("account", "home",
                "summary", "autoPayPrefix").getText();
        autoPayOffText = content.getContent("account", "home",
                "summary", "autoPayOff").getText();
        autoPayOnText = content.getContent("account", "home",
                "summary", "autoPayOn").getText();
        autoPayEnrollText = content.getContent("account", "home",
                "summary", "autoPayEnroll").getText();
        autoPayScheduledText = content.getContent("account", "home",
                "summary", "autoPayScheduled").getText();

        // The descriptions join prefix and status with no space between them, so the prefix text
        // must carry its own separator. For example, "AutoPay: ", "Off" and "Enroll" give
        // "AutoPay: Off. Enroll".
        autoPayOffDescription = String.format("%s%s. %s",
                autoPayPrefixText,
                autoPayOffText,
                autoPayEnrollText);
        autoPayOnDescription = String.format("%s%s. %s",
                autoPayPrefixText,
                autoPayOnText,
                autoPayScheduledText);
    }

    /**
     * The session timer is refreshed on every call, whether or not the alert ends up shown. The
     * alert needs both a frozen account status and the enable flag.
     */
    public void bindFreezeAlert(PlugInCore plugInCore, boolean freezeAlertEnabled) {
        plugInCore.getSessionTimer().refreshSession();

        if (plugInCore.getAccountStatus().isFrozen() && freezeAlertEnabled) {
            // The listener is attached only on the branch that shows the alert.
            freezeAlertView.setOnClickListener((v) -> onFreezeAlertClick(v));
            freezeAlertView.setVisibility(VISIBLE);
        } else {
            freezeAlertView.setVisibility(GONE);
        }
    }

    /**
     * The FAB label comes from the cardHub entry when card hub is active and from the digitalCard
     * entry otherwise; the button is made visible in both cases.
     */
    public void bindDigitalCardButton(ConfigManager2 content, boolean isCardHubActive) {
        String buttonText = isCardHubActive
                ? content.getContent("account", "home", "cardHub", "button").getText()
                : content.getContent("account", "home", "digitalCard", "button").getText();
        digitalCardFab.setVisibility(VISIBLE);
        digitalCardFab.setText(buttonText);
        digitalCardFab.setBackgroundTintList(ColorStateList.valueOf(content.getStyles().getPrimaryColor()));
        digitalCardFab.setTextColor(content.getStyles().getOnPrimaryColor());
        // The icon is tinted directly and through setIconTint, both with the onPrimary color.
        digitalCardFab.getIcon().setTint(content.getStyles().getOnPrimaryColor());
        digitalCardFab.setIconTint(ColorStateList.valueOf(content.getStyles().getOnPrimaryColor()));

        // The card image becomes clickable and reuses the FAB label as its content description, so
        // screen readers announce it with the same wording.
        creditCardImage.setOnClickListener((v) -> onCardImageClick(v));
        creditCardImage.setContentDescription(digitalCardFab.getText());
        creditCardImage.setClickable(true);
    }

    /**
     * The raw List is handed to the offers helper without type checks here.
     */
    public void setOffers(List offers) {
        activityPresenter.setItems(offers);
    }

    /**
     * From here on, the methods are thin aliases that forward to the methods above under other
     * names, adding no logic of their own.
     */
    public void setListener(AccountPresenter presenter) {
        setPresenter(presenter);
    }

    public void bindSummary(ConfigManager2 content, Account account, String currentDueString) {
        bindAccountSummary(content, account, currentDueString);
    }

    public void showPaymentLoading() {
        showPaymentCardLoading();
    }

    public void hidePaymentLoading() {
        hidePaymentCardLoading();
    }

    public void showPaymentError(String errorMessage) {
        showPaymentCardError(errorMessage);
    }

    public void hideSwpCard() {
        hideShopPointsCard();
    }

    public void setActivityItems(List offers) {
        setOffers(offers);
    }

    public void hideOffer() {
        hideOfferCard();
    }

    public void refreshActivity() {
        showOffersLoading();
    }

    public void refreshPaymentCard() {
        showPaymentSectionLoading();
    }

    public void setPaymentState(boolean paymentDue, boolean cardAlertActive, ConfigManager2 content) {
        bindPaymentAlerts(paymentDue, cardAlertActive, content);
    }

    public void resetPayment() {
        showPaymentSectionContent();
    }

    public void showCreditScoreUnavailable() {
        showPaymentSectionError();
    }

    public void setAutoPayState(boolean isAutoPayEnabled) {
        showAutoPayStatus(isAutoPayEnabled);
    }

    public void hideAutoPay() {
        hideAutoPayStatus();
    }

    public void setPaperlessEnrolled(boolean displayPaperless) {
        setPaperlessFooterVisible(displayPaperless);
    }

    public void showCardLoading(RewardType rewardType) {
        handleRewardsLoading(rewardType);
    }

    public void showCardError(RewardType rewardType, String message) {
        handleRewardsError(rewardType, message);
    }

    /**
     * The cash balance goes as an int straight to the cash-back helper, which handles its display.
     */
    public void setSummaryState(int cashBalance) {
        summaryPresenter.showBalance(cashBalance);
    }

    public void showCashBackCard() {
        showCashBackRewardsCard();
    }

    public void hideCashBackCard() {
        hideCashBackRewardsCard();
    }

    public void bindDigitalCard(PlugInCore plugInCore, boolean freezeAlertEnabled) {
        bindFreezeAlert(plugInCore, freezeAlertEnabled);
    }

    public void showDigitalCardButton(ConfigManager2 content, boolean isCardHubActive) {
        bindDigitalCardButton(content, isCardHubActive);
    }
}
