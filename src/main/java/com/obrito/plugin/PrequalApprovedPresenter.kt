/*
 * Reuses the approved-apply presenter for a prequalification result. It swaps in
 * PrequalApprovalView, returns home after applying, and tags support-call tracking with the
 * offer's decision source.
 */
package com.obrito.plugin

import android.content.Context

class PrequalApprovedPresenter(sypi: PlugInCore, resp: ApplicationResult)
    :
    ApplyApprovedPresenter(sypi, resp) {

  override fun onCustomerSupportCall(s: String?) {
    ViewAccessibility.dialPhone(s)

    plugin.pluginConfig
        .track("apply", "approved customer support phone number", "tap contact us")
        .withDecisionSource(ApplyController.getDecisionSource(offer))
        .send()
  }

  override fun newView(context: Context): ApplyApprovalView = PrequalApprovalView(context)

  override fun navigateAfterApply() {
    plugin.navigator.navigateHome()
  }
}
