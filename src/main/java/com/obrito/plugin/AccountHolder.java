/*
 * Keeps the account record, the card activation details, the load state and the last error for one
 * host, and answers feature and display queries from them. Loading runs on a background thread
 * through loadAccountAsync, clears earlier results, calls AccountActivationManager.activate,
 * stores the outcome under this object's lock, pushes the frozen flag and card product type to
 * other host components, may hand partner data to a static callback on the UI thread, and then
 * dispatches ACCOUNT_INFO. Most getters lock on this object, while some feature checks read the
 * account field without the lock.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.obrito.plugin.model.Account;
import com.obrito.plugin.model.PartnerData;
import com.obrito.plugin.utility.SypiLog;

import java.lang.ref.WeakReference;

public class AccountHolder {
    public final PlugInCore host;
    /**
     * Performs the blocking fetch; both constructors require one, and the one-argument form builds
     * it from the host.
     */
    public final AccountActivationManager accountLoader;

    public Account account;
    public CardActivationAllowed details;

    /**
     * Empty unless the last load failed; every setLoadState call empties it again.
     */
    public String errorMessage = "";
    /**
     * Set only by markCardActivated and never cleared by setLoadState or reset, so it outlives
     * reloads of the account.
     */
    public boolean cardActivated = false;
    public LoadState loadState = LoadState.NOT_STARTED;
    /**
     * Static, so one callback serves every holder; the weak reference does not keep the callback
     * alive, and once it is collected notifyPartnerData only logs an error.
     */
    public static WeakReference<SynchronyPlugIn.PartnerDataCallback> callbackRef = new WeakReference<>(null);

    public AccountHolder(PlugInCore host) {
        this(host, new AccountActivationManager(host));
    }

    public AccountHolder(PlugInCore host, AccountActivationManager accountLoader) {
        this.host = host;
        this.accountLoader = accountLoader;
    }

    /**
     * Clears the account, details and error for any state passed in, so passing LOAD_SUCCEED here
     * would leave no account; loadAccount sets the final state directly for that reason.
     */
    public final synchronized void setLoadState(LoadState loadState) {
        this.loadState = loadState;
        this.account = null;
        this.details = null;
        this.errorMessage = "";
    }

    /**
     * Returns at once; the result arrives later through the ACCOUNT_INFO event.
     */
    public void loadAccountAsync() {
        host.postBackground(this::loadAccount);
    }

    public synchronized String getLast4() {
        String last4 = "";
        if (account != null) {
            last4 = account.getAccountLast4();
        }
        // Falls back to the session manager's value when no account is loaded or the account has
        // no last four digits.
        return TextUtils.isEmpty(last4) ? host.getSessionManager().getLast4() : last4;
    }

    public CardActivationAllowed getDetails() {
        return details;
    }

    /**
     * The copy is made under the lock so the caller can read it freely; returns null before a
     * successful load.
     */
    public Account getAccountCopy() {
        synchronized (this) {
            if (account != null) {
                return new Account(account);
            }
        }
        return null;
    }

    public synchronized String getAccountType() {
        if (account == null || account.getAccountType() == null) {
            return "";
        }
        // Lower-cased so callers can compare without caring about case; empty when the account or
        // its type is missing.
        return account.getAccountType().toLowerCase();
    }

    public synchronized String getErrorMessage() {
        return this.errorMessage;
    }

    public synchronized String getPaymentInstrumentRefId() {
        if (account != null) {
            return account.getPaymentInstrumentRefId();
        }
        return "";
    }

    public synchronized LoadState getLoadState() {
        return loadState;
    }

    public boolean isAddAuthEnabled(){
        // Reading the field once into a local means the null check and the call use the same
        // object even if a reload replaces it.
        Account account = this.account;
        if (account != null) {
            return account.isAddAuthEnabled();
        }
        return false;
    }
    public boolean canActivateCard() {
        // All three must hold: the "activateCard" setting (default false), the account allowing
        // activation, and no activation yet in this holder.
        boolean activateCard = host.getNetworkClient().getSettings().getBoolean("activateCard", false);
        boolean cardApiAllowed = getAccountCopy() != null && getAccountCopy().isCardActivationAllowed();
        return activateCard && cardApiAllowed && !cardActivated;
    }

    public boolean isCardHubEnabled() {
        Account account = this.account;
        if (account != null) {
            return account.isCardHubEnabled();
        }
        return false;
    }
    public boolean isCardActivated(){
        return cardActivated;
    }

    public boolean isDigitalCardEnabled() {
        Account account = this.account;
        if (account != null) {
            return account.isDigitalCardEnabled();
        }
        return false;
    }

    public synchronized boolean isLoading() {
        // True while any one of six load states, this one or five other managers', is LOADING.
        return loadState == LoadState.LOADING
            || host.getUiController().getUiLoadState() == LoadState.LOADING
            || host.getWalletStore().getWalletLoadState() == LoadState.LOADING
            || host.getStatementManager().getStatementLoadState() == LoadState.LOADING
            || host.getFlowController().getFlowLoadState() == LoadState.LOADING
            || host.getTransactionManager().getTransactionLoadState() == LoadState.LOADING;
    }

    public boolean isLostStolenEnabled() {
        Account account = this.account;
        if (account != null) {
            return account.isLostStolenEnabled();
        }
        return false;
    }

    public synchronized void setAvailableCredit(String currentBalance, String creditLine) {
        // Does nothing before an account has loaded.
        if (account == null) {
            return;
        }
        account.setAvailableCredit(currentBalance, creditLine);
    }

    /**
     * Blocking; loadAccountAsync runs it off the calling thread.
     */
    public void loadAccount() {
        setLoadState(LoadState.LOADING);

        // Called outside the synchronized block, so the locked getters are not held up for the
        // whole fetch.
        AccountActivationManager.Responses result = accountLoader.activate();

        synchronized (this) {
            if (result.isSuccess()) {
                account = result.getAccount();
                details = result.getCardActivationAllowed();
                host.getCacheCleaner().setCustomerFrozen(account.getCustomerFrozen());
                host.getNetworkClient().getProductConfig().setCardProductType(account.getCardProductType());
                loadState = LoadState.LOAD_SUCCEED;

            } else {
                errorMessage = result.getDisplayMessage();
                loadState = LoadState.LOAD_FAILED;
            }
        }

        // Partner data is forwarded after a failure as well as a success, whenever the flag is on.
        if(FeatureFlag.ClientDataShareJwt.isEnabled(host.getNetworkClient())) {
            notifyPartnerData(result.getPartnerData());
        }

        // Sent for both outcomes, so listeners must check getLoadState.
        host.dispatchEvent(EventListener.EventType2.ACCOUNT_INFO);

    }

    public static void setPartnerDataCallback(SynchronyPlugIn.PartnerDataCallback callback) {
        synchronized (callbackRef) {
            callbackRef = new WeakReference<>(callback);
        }
    }

    /**
     * The callback is looked up when the posted task runs, not when it is posted; anything the
     * callback throws is logged and swallowed.
     */
    public final void notifyPartnerData(final PartnerData data) {
        if (data == null) {
            return;
        }

        synchronized (callbackRef) {
            host.runOnUiThread(() -> {
                try {
                    if (callbackRef.get() != null) {
                        callbackRef.get().onSuccess(data);
                        SypiLog.d("RLTL", "JWT Partner Data " + (data.jwt.isEmpty() ? "no data" : "received"));
                    } else {
                        SypiLog.e("RLTL", "Error: JWT Partner Data: accountServiceObservers is null");
                    }
                } catch (Throwable throwable) {
                    SypiLog.e("RLTL", "Error: JWT Partner Data: " + throwable.getMessage());
                }
            });
        }
    }

    public boolean isLoadSucceeded() {
        return LoadState.LOAD_SUCCEED == getLoadState();
    }

    /**
     * Back to NOT_STARTED with the account, details and error cleared; cardActivated is kept.
     */
    public void reset() {
        setLoadState(LoadState.NOT_STARTED);
    }

    public void markCardActivated() {
        cardActivated = true;
    }

    public String getAccountLast4() {
        return getLast4();
    }

    public synchronized Account getAccount() {
        // Returns the live object, unlike getAccountCopy, so changes made through it affect this
        // holder.
        return account;
    }

    /** Drops the account and fetches it again (loadAccount starts by clearing it). */
    public void clear() {
        loadAccountAsync();
    }

    /** Credit score enrollment needs a loaded account and the credit score feature on. */
    public boolean isEnrollmentEligible() {
        return getAccount() != null && host.getCreditScoreManager().canLoad();
    }

    public boolean isDigitalCardLoaded() {
        return host.getExportManager().getDigitalCard() != null;
    }

    public synchronized String getName() {
        // Gives the account's partner id, or an empty string before a load.
        return account == null ? "" : account.getPartnerId();
    }

    public synchronized String getProductId() {
        return account == null ? "" : account.getCardProductType();
    }
}
