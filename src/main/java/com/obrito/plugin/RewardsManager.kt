/*
 * Holds reward data for the current account, loads it from network requests and tracks each load
 * with a LoadState. There are two independent paths. One is the cash-back membership balance
 * (loadCashBackRewards, cashBackResponse, cashBackStatus); the other is the main rewards
 * (loadRewards, parseRewards, rewards, rewardsStatus). loadRewards sends one or two requests
 * depending on getRewardsMode and parses them into rewards, which every derived getter then reads.
 * fetchRewards adds precondition checks, loads on a background thread through postBackground, and
 * posts the outcome to a callback on the UI thread.
 */
package com.obrito.plugin

import com.dratara.sdk.utility.UiThreadUtil
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.obrito.plugin.model.Account
import com.obrito.plugin.utility.SypiLog
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Locale

class RewardsManager(private val sypiPlugin: PlugInCore) {

    /**
     * Null before any load, after reset, or when parsing finds no usable current_balance. The
     * getter is synchronized on this manager.
     */
    var rewards: Rewards? = null
        @Synchronized get
        private set

    var cashBackResponse: WalletApiResult? = null
        private set

    /**
     * LOADING makes an overlapping loadRewards call return at once; reset sets it back to
     * NOT_STARTED.
     */
    var rewardsStatus: LoadState = LoadState.NOT_STARTED
        @Synchronized get
        private set

    /**
     * Written only by loadCashBackRewards, where LOADING makes a repeat call return null.
     */
    private var cashBackStatus: LoadState = LoadState.NOT_STARTED

    /**
     * Both error strings hold the message of the last failed response and stay empty until a
     * request fails.
     */
    private var cashBackError: String = ""

    private var rewardsError: String = ""

    //
    // Cash-back rewards
    //

    fun loadCashBackRewards(): WalletApiResult? {
        // Runs synchronously and returns null without any request when a cash-back load is already
        // running, the account has no partnerId, or the client id lacks the fixed substring.
        val primaryClientId: String = sypiPlugin.getSessionManager().clientId
        // Locale.ROOT keeps the lowercase conversion independent of the device locale, which makes
        // the substring check case-insensitive.
        val lowerCaseClientId: String = primaryClientId.lowercase(Locale.ROOT)
        val isSams: Boolean = lowerCaseClientId.contains("sams")
        val account: Account? = sypiPlugin.getLoadingState().getAccountCopy()
        val partnerId: String? = account?.partnerId
        if (cashBackStatus == LoadState.LOADING) {
            return null
        }
        if (partnerId.isNullOrEmpty()) {
            return null
        }
        if (!isSams) {
            return null
        }
        // Marked LOADING before the blocking request, so an overlapping call returns early.
        cashBackStatus = LoadState.LOADING
        cashBackResponse =
            WalletApiResult.fromRequest(RewardsRequests.rewardsMembershipBalanceRequest(partnerId))
        // Only HTTP 200 counts as success; any other code, including another 2xx, records a
        // failure and its message.
        if (cashBackResponse?.getStatusCode() == HttpURLConnection.HTTP_OK) {
            cashBackStatus = LoadState.LOAD_SUCCEED
        } else {
            cashBackStatus = LoadState.LOAD_FAILED
            cashBackError = cashBackResponse!!.message!!
        }
        return cashBackResponse
    }

    fun refreshRewards() {
        // Returns early when no reward flag is on, or when cash back is enabled and the account is
        // missing or isPlccCard() is true. Otherwise it loads in the background and dispatches a
        // REWARDS event whether or not the load succeeded.
        if (!isAnyRewardsEnabled()) {
            return
        }
        val account: Account? = sypiPlugin.getLoadingState().getAccountCopy()

        if (isCashBackEnabled && (account == null || account.isPlccCard())) {
            return
        }
        sypiPlugin.postBackground(Runnable {
            loadRewards()
            sypiPlugin.dispatchEvent(EventListener.EventType2.REWARDS)
        })
    }

    val rewardsSummary: CashBackRewardsView2.RewardsSummary?
        get() {
            if (rewards == null) {
                return null
            }
            return CashBackRewardsView2.RewardsSummary(rewards!!)
        }

    val activeCategories: List<Category>
        get() {
            // Keeps only categories whose value is non-zero, so values 5, 0 and 3 give a list of
            // two categories.
            val originalCategories: List<Category>? = rewards?.categories
            if (originalCategories == null) {
                return emptyList()
            }
            val filteredCategories: MutableList<Category> = ArrayList<Category>()
            for (category: Category in originalCategories) {
                if (category.value != 0) {
                    filteredCategories.add(category)
                }
            }
            return filteredCategories
        }

    val correctedBalance: Int?
        get() {
            return if (rewards == null) null else rewards!!.getCorrectedBalance()
        }

    val redeemedAndExpiredCertificates: List<Certificate>
        get() {
            if (rewards == null) {
                return emptyList()
            }
            // A new list with the redeemed certificates first and the expired ones after them.
            val certificates: MutableList<Certificate> = ArrayList<Certificate>()
            certificates.addAll(rewards!!.redeemedCertificates)
            certificates.addAll(rewards!!.expiredCertificates)
            return certificates
        }

    val redeemableCertificates: List<Certificate>
        get() {
            if (rewards == null) {
                return emptyList()
            }
            // Falls back to an empty list when rewards holds no redeemable list.
            return rewards!!.redeemableCertificates ?: emptyList()
        }

    val rewardsProgressModel: RewardsProgressView.RewardViewData?
        get() {
            if (rewards == null) {
                return null
            }
            return RewardsProgressView.RewardViewData(rewards!!)
        }

    fun getRewardsMode(): RewardType {
        // Cash back is chosen whenever the cash-back or shop-points flag is on, even if the plain
        // rewards flag is also on.
        if (isCashBackEnabled || isShopPointsEnabled) {
            return RewardType.CASH_BACK
        }
        return RewardType.REWARDS_WITH_CERTIFICATES
    }

    /**
     * The order matters: loadRewards and parseRewards read the balance at index 0 and the
     * certificates at index 1.
     */
    fun buildRequests(): Array<ApiRequest> {
        return arrayOf<ApiRequest>(
            RewardsRequests.rewardsBalanceRequest(),
            RewardsRequests.rewardsCertificatesRequest()
        )
    }

    val yearlyCashBackTotal: Int?
        get() {
            return if (rewards == null) null else rewards!!.yearlyCashBackTotal
        }

    val isCashBackEnabled: Boolean
        get() {
            // Each feature flag reads as false when its key is absent.
            return sypiPlugin.getNetworkClient().getFeatures().getBoolean("cashBackRewards", false)
        }

    val isRewardsEnabled: Boolean
        get() {
            return sypiPlugin.getNetworkClient().getFeatures().getBoolean("rewards", false)
        }

    fun isAnyRewardsEnabled(): Boolean {
        return isRewardsEnabled
                || isCashBackEnabled || isShopPointsEnabled
    }

    val isShopPointsEnabled: Boolean
        get() {
            return sypiPlugin.getNetworkClient().getFeatures().getBoolean("shopPoints", false)
        }

    fun hasRewards(): Boolean {
        return rewards != null
    }

    fun reset() {
        // Clears only the main rewards; the cash-back fields keep their values.
        rewards = null
        rewardsStatus = LoadState.NOT_STARTED
    }

    /**
     * Loads the rewards balance and, in certificates mode, the certificates.
     */
    fun loadRewards(): List<WalletApiResult>? {

        // A call while a load is already marked LOADING returns null instead of starting a second
        // fetch.
        if (rewardsStatus == LoadState.LOADING) {
            return null
        }
        rewardsStatus = LoadState.LOADING
        var results: List<WalletApiResult>
        if (getRewardsMode() === RewardType.REWARDS_WITH_CERTIFICATES) {
            results = WalletApiResult.fetchAllInParallel(*buildRequests())
        } else {
            // In cash-back mode only the balance request is sent, so results holds a single
            // element.
            results = WalletApiResult.fetchAllInParallel(RewardsRequests.rewardsBalanceRequest())
        }
        // The balance response is checked first, and on a non-200 code its message becomes
        // rewardsError.
        if (results.get(0).getStatusCode() != HttpURLConnection.HTTP_OK) {
            rewardsError = results.get(0).message!!
            rewardsStatus = LoadState.LOAD_FAILED
            return results
        }
        if (getRewardsMode() === RewardType.REWARDS_WITH_CERTIFICATES) {
            if (results.get(1).getStatusCode() != HttpURLConnection.HTTP_OK) {
                rewardsError = results.get(1).message!!
                rewardsStatus = LoadState.LOAD_FAILED
                return results
            }
        }
        // Even when both responses are 200, the load ends as LOAD_FAILED if parsing leaves rewards
        // null, for example when current_balance is absent.
        parseRewards(results)
        rewardsStatus = if (hasRewards()) {
            LoadState.LOAD_SUCCEED
        } else {
            LoadState.LOAD_FAILED
        }
        return results
    }

    fun loadRewardsAsync() {
        // Starts only the cash-back load on a background thread and drops its return value; the
        // result stays readable through cashBackResponse.
        sypiPlugin.postBackground(Runnable { loadCashBackRewards() })
    }

    fun parseRewards(results: List<WalletApiResult>) {
        try {
            val balanceJson: JsonObject? = results.get(0).getRawJson()
            val currentBalance: JsonElement? = balanceJson?.get("current_balance")
            // The safe calls turn a missing object or key into null, which clears rewards. A value
            // that cannot be read as an int throws and is handled by the catch below.
            if (currentBalance?.getAsInt() == null) {
                rewards = null
                return
            }
            if (getRewardsMode() === RewardType.REWARDS_WITH_CERTIFICATES) {
                // In certificates mode the second response's JSON, which may be null, is passed
                // along with the balance.
                val certificatesJson: JsonObject? = results.get(1).getRawJson()
                rewards = Rewards(balanceJson, certificatesJson)
            } else {
                rewards = Rewards(balanceJson)
            }
        } catch (e: Exception) {
            // Any exception from parsing or from the Rewards constructors leaves rewards null,
            // which loadRewards then records as LOAD_FAILED.
            rewards = null
            SypiLog.e(RewardsManager::class.java.simpleName, "Failed to parse rewards")
            SypiLog.logStackTrace(e)
        }
    }

    private fun notifySuccess(callback: SynchronyPlugIn.RewardsCallback?, rewards: Rewards) {
        if (callback != null) {
            callback.onSuccess(rewards)
        }
    }

    private fun notifyFailure(callback: SynchronyPlugIn.RewardsCallback?, e: Exception) {
        if (callback != null) {
            callback.onFailure(e)
        }
    }

    fun fetchRewards(callback: SynchronyPlugIn.RewardsCallback, refresh: Boolean) {
        // The checks run in order (config ready, network connected, any reward flag on, saved
        // non-blank user id), and the first one that fails reports an IOException to the callback
        // synchronously.
        if (!sypiPlugin.getConfigManager().isReady()) {
            notifyFailure(
                callback,
                IOException("You must initialize the Synchrony Plugin first")
            )
            return
        }
        if (!ViewAccessibility.isNetworkConnected(sypiPlugin.getAppContext())) {
            notifyFailure(callback, IOException("No internet connection"))
            return
        }
        if (!isAnyRewardsEnabled()) {
            SypiLog.d("Sypi", "Rewards API disabled")
            notifyFailure(callback, IOException("Rewards API disabled"))
            return
        }
        val userId: String? = sypiPlugin.getSessionManager().getSavedUserId()
        if (userId == null || userId.isBlank()) {
            SypiLog.d("Sypi", "User Has never logged in")
            notifyFailure(callback, IOException("User Has never logged in"))
            return
        }
        // With refresh false, held rewards are returned without a request. With refresh true, the
        // data is always reloaded.
        if (!refresh && hasRewards()) {
            notifySuccess(callback, rewards!!)
            return
        }
        // The result is judged by hasRewards after loadRewards returns, not by the HTTP results,
        // and the callback always runs on the UI thread.
        sypiPlugin.postBackground(Runnable {
            loadRewards()
            UiThreadUtil.post(Runnable {
                if (hasRewards()) {
                    notifySuccess(callback, rewards!!)
                } else {
                    notifyFailure(callback, IOException("Rewards fetch failed"))
                }
            })
        })
    }

    val account: Rewards? get() = rewards

    fun refresh() = refreshRewards()

    fun getStatementLoadState() = rewardsStatus

    fun clear() = reset()

    /**
     * Starts both paths, the main rewards refresh and the cash-back load, each on a background
     * thread.
     */
    fun load() {
        refreshRewards()
        loadRewardsAsync()
    }

    fun getPastRewards() = redeemedAndExpiredCertificates

    fun isCashBackCardEnabled() = isCashBackEnabled

    fun invalidate() {
        // Clearing first makes hasRewards false until the new load has parsed.
        reset()
        refreshRewards()
    }
}
