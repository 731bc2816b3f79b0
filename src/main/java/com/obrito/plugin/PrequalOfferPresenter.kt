/*
 * Presents the prequalification offer screen. createView builds a PrequalOfferView, loads the
 * member's form data, binds the product name, credit line, APR and optional card image, and
 * records a screen view. The view calls back onContinue, which pushes the review screen, or
 * onDecline, which closes the navigator. The toolbar close button also closes it after logging an
 * event.
 */
package com.obrito.plugin

import android.content.Context
import android.view.MenuItem
import com.obrito.plugin.apply.prequal.networking.PrequalInitResponse
import com.obrito.plugin.model.SypiBanner
import java.lang.ref.WeakReference

class PrequalOfferPresenter(
    private val sypi: PlugInCore,
    private var initResponse: PrequalInitResponse
) : ViewFactory2, CardBinder, Dismissible {

    private lateinit var userInfo: ApplyFormData

    /**
     * Held weakly, so the presenter does not keep a view alive. When a new view is created, the
     * listener of the previous one is cleared.
     */
    private var viewRef = WeakReference<PrequalOfferView>(null)

    private val analyticsService = sypi.analyticsService
    private val styleService = sypi.styleService
    private val applyService = sypi.applySrvc

    private val productName: String
        get() = styleService.getProductName(initResponse.product_type)

    override fun createView(context: Context): PrequalOfferView {
        val view = buildView(context)
            .also {
                viewRef.get()?.setListener(null)
                viewRef = WeakReference(it)
            }

        // userInfo must be set before banner is read below, because the banner getter reads this
        // lateinit field.
        userInfo = applyService.memberData ?: ApplyFormData()

        view.setListener(this)

        val banner = banner
        banner?.let {
            view.setCardImage(it.imageUrl)
        }

        // The APR is passed as display text, so an APR of 24.99 becomes "24.99%".
        view.bind(sypi.styleService, productName, initResponse.getCreditLineCents(), "${initResponse.getApr()}%", initResponse.isPlcc())

        analyticsService.newScreenView("apply prequal")
            .withAppType(applyService.memberData.appType)
            .withPreFill(sypi.getPreFillData() != null)
            .send()

        return view
    }

    private fun buildView(context: Context) = PrequalOfferView(context)

    fun onContinue() {
        analyticsService.newEventWithLabels("apply", "prequal pre-approval", "tap continue").send()
        val prequalReviewPresenter = PrequalReviewScreen(sypi, initResponse)
        sypi.getNavigator().push(prequalReviewPresenter)
    }

    fun onDecline() {
        analyticsService.newEventWithLabels("apply", "prequal pre-approval", "tap decline").send()

        sypi.getNavigator().close()
    }

    private fun reset() {
    }

    override fun isBackEnabled(): Boolean {
        return true
    }

    /**
     * Looked up by the product type followed by the member type, with a null part treated as
     * empty; product type "X" with no member type gives the key "X".
     */
    val banner: SypiBanner?
        get() = sypi.getLocalizer().getBanner("apply_approval", (initResponse.product_type ?: "") + (userInfo.memberType ?: ""), false)


    override fun dismiss() {
        reset()
    }

    override fun bindView(toolbarController: ToolbarController) {
        toolbarController.applyNavigationIcon(null)
        toolbarController.showCloseButton { item: MenuItem? ->
            onNavigationClick(
                item
            )
        }
    }

    private fun onNavigationClick(item: MenuItem?): Boolean {
        analyticsService
            .newEventWithLabels("apply", "apply navigation", "tap close")
            .withAppType("prequal")
            .send()

        sypi.getNavigator().close()
        return true
    }
}
