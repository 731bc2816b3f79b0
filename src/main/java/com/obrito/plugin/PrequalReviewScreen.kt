/*
 * Presenter for the prequalification review screen. It shows the offer from a PrequalInitResponse,
 * meaning the product name, credit line and APR, next to the applicant's name, address and birth
 * date. Those applicant details come from the apply service's current form values. createView must
 * run before buildAddress, because it sets the lateinit userInfo that buildAddress reads. Continue
 * pushes a PrequalInitPresenter with the same response, and the toolbar close logs a tap and
 * finishes the activity.
 */
package com.obrito.plugin

import android.content.Context
import android.text.TextUtils
import android.view.MenuItem
import com.obrito.plugin.apply.prequal.networking.PrequalInitResponse
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Locale

class PrequalReviewScreen(sdk: PlugInCore, response: PrequalInitResponse) : ViewFactory2, CardBinder, Dismissible {
    private val sypi: PlugInCore
    private val styleService: ConfigManager2
    private val analyticsService: MetricsTracker
    private val applyService: ApplyController
    private var initResponse: PrequalInitResponse
    private var viewRef = WeakReference<PrequalConfirmView?>(null)
    /**
     * Set in createView; calling buildAddress before that throws.
     */
    private lateinit var userInfo: ApplyFormData

    init {
        this.sypi = sdk
        this.styleService = sdk.getStyleService()
        this.applyService = sdk.getApplySrvc()
        analyticsService = sdk.getAnalyticsService()
        this.initResponse = response
    }

    override fun createView(context: Context): PrequalConfirmView {
        val view = buildView(context)
        // Clears the presenter on any previous view so a stale view no longer calls back into this
        // one.
        viewRef.get()?.presenter = null
        viewRef = WeakReference(view)
        view.presenter = this
        userInfo = applyService.getCurrentFormValues()
        // The APR gets "%" appended, and the name is shown as "first last" separated by one space.
        view.bindContent(sypi.getStyleService(),
            getProductName(),
            initResponse.getCreditLineCents(),
            initResponse.getApr() + "%",
            String.format("%s %s", userInfo.getFirstName(), userInfo.getLastName()),
            buildAddress(),
            formatDob(userInfo.getDob()))

        analyticsService
            .newScreenView("prequal review")
            .setFlow(applyService.getCurrentFormValues().getFlow())
            .setPrefilled(sypi.getPreFillData() != null)
            .send()

        return view
    }

    fun buildView(context: Context): PrequalConfirmView {
        return PrequalConfirmView(context)
    }

    override fun isToolbarEnabled(): Boolean {
        return true
    }

    override fun dismiss() {
        // Delegates to onPause, which has an empty body.
        onPause()
    }

    override fun bindView(toolbarControl: ToolbarController) {
        toolbarControl.applyNavigationIcon(null)

        toolbarControl.setOnCloseClickListener(MenuItem.OnMenuItemClickListener { item: MenuItem ->
            analyticsService.newEventWithLabels("apply", "apply navigation", "tap close")
                .setFlow("prequal")
                .send()
            sypi.getNavigator().finishActivity()
            // Returning true marks the menu click as handled.
            true
        })
    }

    fun getProductName(): String {
        return styleService.getProductName(initResponse.product_type)
    }

    fun onContinueClicked() {
        analyticsService
            .newEventWithLabels("apply", "prequal review", "tap continue")
            .send()
        sypi.getNavigator().push(PrequalInitPresenter(sypi, initResponse))
    }

    fun formatDob(dob: String): String {
        // Converts compact year-month-day text to month/day/year, for example "20000131" becomes
        // "01/31/2000".
        val oldFormat = SimpleDateFormat("yyyyMMdd", Locale.US)
        val newFormat = SimpleDateFormat("MM/dd/yyyy", Locale.US)

        try {
            // If parsing throws or yields null, execution falls through and the method returns an
            // empty string.
            oldFormat.parse(dob)?.let {
                return newFormat.format(it)
            }
        } catch (t: Throwable) {
            // ignore
        }

        return ""
    }

    fun buildAddress(): String {
        // With no second address line, the result is two lines: address1, then "city, state zip".
        // Otherwise address2 is inserted as a middle line.
        return if (TextUtils.isEmpty(userInfo.getAddress2())) {
            String.format("%s\n%s, %s %s",
                userInfo.getAddress1(),
                userInfo.getCity(),
                userInfo.getState(),
                userInfo.getZipCode())
        } else {
            String.format("%s\n%s\n%s, %s %s",
                userInfo.getAddress1(),
                userInfo.getAddress2(),
                userInfo.getCity(),
                userInfo.getState(),
                userInfo.getZipCode())
        }
    }

    fun onPause() {

    }
}
