/*
 * Redeems rewards points. postRedeem builds the request and blocks on it on a background thread.
 * handleResponse then invalidates the statement manager on success and reports the result to the
 * callback on the UI thread. callback must be set before postRedeem runs, or the lateinit access
 * throws.
 */
package com.obrito.plugin

class RewardsRedeemPresenter2(private val sypi: PlugInCore) {

  interface RewardsRedeemCallback {
    fun onSuccess(response: WalletApiResult)
    fun onFailure(response: WalletApiResult)
  }

  lateinit var callback: RewardsRedeemCallback

  fun postRedeem(rewardsAmount: Int) {
    sypi.postBackground {
      handleResponse(
          buildRewardsRedeemRequest(rewardsAmount).blockAndGetSyfResponse())
    }
  }

  fun handleResponse(response: WalletApiResult) {
    if (response.isSuccessCode()) {
      // The statement manager is invalidated only on success, and a failure leaves it untouched.
      sypi.statementManager.invalidate()
      postSuccess(response)
    } else {
      postFailure(response)
    }
  }

  private fun postSuccess(response: WalletApiResult) {
    sypi.runOnUiThread {
      callback.onSuccess(response)
    }
  }

  private fun postFailure(response: WalletApiResult) {
    sypi.runOnUiThread {
      callback.onFailure(response)
    }
  }

  // Codes 200 through 300 count as success
  private fun WalletApiResult.isSuccessCode() = codeAsInt in 200..300

  fun buildRewardsRedeemRequest(rewardsAmount: Int): SyfRequest2 {
    return sypi.newRequest("rewards_redeem").apply {
      prepare()
      addParam("rewards_amount", rewardsAmount)
    }
  }
}
