/*
 * Defines the view side of a campaign widget: showing, hiding, destroying, safe-area layout
 * updates and running JavaScript.
 */
package com.garnora.granifysdk.campaigns

import com.garnora.granifysdk.models.PageType
import com.garnora.granifysdk.models.SliderMargins

interface CampaignWidgetViewController {
    val layoutType: LayoutType
    val safeArea: SliderMargins?
    val pageType: PageType?

    fun updatePageType(pageType: PageType)
    fun show(): Boolean
    fun hide()
    fun destroy()
    fun onLayoutChange(safeArea: SliderMargins?)
    fun evaluateJavaScript(scriptSource: String)
    /**
     * Has an empty default body, so implementers need not override it.
     */
    fun setCaptureKeyboardFlag(captureKeyboard: Boolean = false) {}
}
