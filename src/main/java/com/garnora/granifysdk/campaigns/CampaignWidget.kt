/*
 * Declares what a campaign widget holds: widget data, offer id, host activity, status and shared
 * State. It also declares the show, hide, destroy, page-type, layout and restriction updates it
 * takes. Its view controller can be swapped through updateViewController.
 */
package com.garnora.granifysdk.campaigns

import androidx.fragment.app.FragmentActivity
import com.garnora.granifysdk.campaigns.webview.WidgetData
import com.garnora.granifysdk.models.PageType
import com.garnora.granifysdk.models.RestrictionState
import com.garnora.granifysdk.models.SliderMargins
import com.garnora.granifysdk.state.State

internal interface CampaignWidget {
    var widgetData: WidgetData?
    var offerId: String?
    var activity: FragmentActivity
    var viewController: CampaignWidgetViewController?
    var requiresNewViewController: Boolean
    var status: CampaignStatus
    var state: State

    fun updateWidgetData(widgetData: WidgetData?)
    fun updatePageType(pageType: PageType)
    fun updateViewController(activity: FragmentActivity, newViewController: CampaignWidgetViewController?)
    fun show()
    fun hide()
    fun destroy()
    fun pendingDestroy()
    /**
     * When given, the callback supplies the current slider margins.
     */
    fun onLayoutChange(safeAreaCallback: (() -> SliderMargins?)?)
    fun restrictionStateChanged(pageRestricted: RestrictionState?, restricted: RestrictionState?)
}
