/*
 * Reuses the apply-approval view with its own layout, restyles the continue button as an outline,
 * and turns the legal phone button into underlined contact-us text.
 */
package com.obrito.plugin

import android.content.Context
import android.graphics.Paint

class PrequalApprovalView(context: Context) : ApplyApprovalView(context) {

    override fun bindApproval(ss: ConfigManager2, resp: ApplicationResult) {
        super.bindApproval(ss, resp)
        ss.getContent("apply", "approval", "continueButton").applyOutlineStyle(callToActionButton)
        legalPhoneButton.text = ss.getContent("apply", "approval", "contactUs").value
        // The OR keeps the existing paint flags and adds underline to them.
        val flags = legalPhoneButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        legalPhoneButton.paintFlags = flags
    }

    override fun getContentViewId(): Int {
        return R.layout.sypi_prequal_approval_view
    }
}
