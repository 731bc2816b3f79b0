/*
 * Drives a paged tutorial shown under a toolbar. Dismissing steps back one page, or finishes the
 * tutorial from the first page. When there is more than one page, bindView adds a styled "skip"
 * action, which finishes the tutorial and logs the tap. setPage hides that action on the last
 * page. Finishing pops to the account root, dispatches ACCOUNT_INFO and records that the tutorial
 * was shown. A session timeout also records it. toolbarControl is lateinit, so bindView must run
 * before setPage.
 */
package com.obrito.plugin

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView

internal class TutorialFlow(tutorialPages: List<BaseStyledCell>,
                            sypi: PlugInCore) : BaseTutorialFlow(tutorialPages, sypi),
    CardBinder, ToolbarListener, EventListener  {

    private lateinit var toolbarControl: ToolbarController

    init {
        sypi.addEventListener(this)
    }

    override fun onDismiss() {
        // On the first page, dismissing ends the tutorial. Otherwise it moves back one page, but
        // only if controlRef still yields a viewer.
        if (currentIndex == 0) {
            onFinished()
        } else {
            controlRef.get()?.let { viewer ->
                viewer.setPage(currentIndex - 1)
            }
        }
    }

    override fun bindView(toolbarControl: ToolbarController) {
        this.toolbarControl = toolbarControl
        toolbarControl.setNavigationIcon(null as Drawable?)

        // A single-page tutorial gets no skip action.
        if (pageCount == 1) {
            toolbarControl.setNavigationIcon(null as Drawable?)
            return
        }

        // The item's empty title is never seen, because the styled action view set below is shown
        // instead.
        val cancelMenuItem = toolbarControl.toolbar.menu.add("")
        cancelMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        val actionView = LayoutInflater.from(toolbarControl.toolbar.context)
            .inflate(R.layout.sypi_text_menu_item, null)
            .findViewById<View>(R.id.tvMenuItem)
        (actionView as TextView).isAllCaps = true
        actionView.setOnClickListener {
            onFinished()
            // The tutorial is finished first, and then the tap is logged with the index it
            // happened on.
            trackCancelTap(currentIndex)
        }
        // The skip label's text and style come from the "tutorials"/"skipButton" content.
        sypi.networkClient.getContent("tutorials","skipButton").applySecondaryStyle(actionView)
        ViewAccessibility.setButtonAccessibility(actionView)
        cancelMenuItem.actionView = actionView
    }

    /**
     * The event label uses the page key. For example, key "cards" on the current page gives "cards
     * navigation".
     */
    private fun trackCancelTap(currentIndex: Int) {
        sypi.pluginConfig
                .newEventWithLabels("tutorial",
                        "${tutorialPages[currentIndex].key} navigation",
                        "tap cancel")
                .send()
    }

    override fun canDismiss() = true

    override fun setPage(page: Int) {
        super.setPage(page)
        // With 4 pages, only page 3 hides the skip action. Every other page shows it again.
        val isLastPage = page == pageCount - 1
        if (isLastPage) {
            // hide the button
            val menuItem = toolbarControl.toolbar.findViewById<TextView>(R.id.tvMenuItem)
            menuItem.visibility = View.GONE
        } else {
            val menuItem = toolbarControl.toolbar.findViewById<TextView>(R.id.tvMenuItem)
            menuItem.visibility = View.VISIBLE
        }
    }

    override fun onFinished() {
        val event = OperationList.OperationListBuilder()
                .addPopToRoot(NavigationTarget.ACCOUNT)
                .build()
        sypi.screenController().showPayload(event)
        sypi.dispatchEvent(EventListener.EventType2.ACCOUNT_INFO)
        // Finishing records the tutorial as shown.
        SessionManager.saveTutorialShown()
    }

    override fun onEvent2(event: EventListener.EventType2) {
        if (event == EventListener.EventType2.SESSION_TIMED_OUT) {
            // A session timeout also records the tutorial as shown, even when it was not finished.
            SessionManager.saveTutorialShown()
        }
    }
}
