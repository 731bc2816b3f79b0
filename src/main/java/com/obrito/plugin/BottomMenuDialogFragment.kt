/*
 * A bottom-sheet dialog that subclasses fill by supplying a title, a list of menu items and an
 * optional analytics name. When attached, it fetches the shared PlugInCore and passes itself to
 * its dispatchEvent. On a first creation, it records a screen view. The dialog builds a themed
 * BottomMenu and wraps it in a BottomSheetDialog that opens fully expanded. Picking an item posts
 * it to EventBus and closes the sheet, and a SESSION_TIMED_OUT event closes it as well.
 */
package com.obrito.plugin

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A bottom menu context dialog.
 */
abstract class BottomMenuDialogFragment : BottomSheetDialogFragment(), EventListener {

    /**
     * Assigned in onAttach, so populateMenu and trackOpen rely on the fragment being attached
     * first; reading it earlier throws because it is lateinit.
     */
    lateinit var sypi: PlugInCore

    abstract val title: String?

    abstract val menuItems: List<BottomMenu.BottomMenuItem?>

    /**
     * When null, trackOpen sends no screen view.
     */
    abstract val analyticsName: String?

    /**
     * Retrieve the AppContext instance.
     * @param context context data
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        sypi = PlugInCore.getInstance()
        sypi.dispatchEvent(this)
    }

    /**
     * Create the dialog fragment.
     * @param savedInstanceState activity state data
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null bundle means the fragment is being recreated, for example after a
        // configuration change, so the open is tracked only once per real showing.
        if (savedInstanceState == null) {
            trackOpen()
        }
    }

    /**
     * Create the dialog.
     * @param savedInstanceState activity state data
     * @return the dialog interface
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = context ?: throw IllegalStateException("Context Can Not Be Null")

        return createDialog(context)
    }

    override fun onEvent2(event: EventListener.EventType2) {
        if (event === EventListener.EventType2.SESSION_TIMED_OUT) {
            // Allowing state loss lets the timeout close the sheet even after the host has saved
            // its instance state, where a plain dismiss would throw.
            dismissAllowingStateLoss()
        }
    }

    fun createDialog(context: Context): Dialog {
        val contentView = BottomMenu(context)
        populateMenu(contentView)

        val dialog = BottomSheetDialog(context)
        dialog.setContentView(contentView)

        // On tablets the sheet's width cap is lifted so it spans the full width.
        if (resources.getBoolean(R.bool.sypi_is_tablet)) {
            dialog.behavior.maxWidth = ViewGroup.LayoutParams.MATCH_PARENT
        }

        // Runs once the content is laid out. Setting the peek height to the measured content
        // height means the collapsed state still shows the whole menu.
        dialog.setOnShowListener { di: DialogInterface ->
            dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            dialog.behavior.peekHeight = contentView.height
        }
        return dialog
    }

    fun populateMenu(contentView: BottomMenu) {
        contentView.applyTheme(sypi.getStyleService())
        contentView.setTitleText(title)
        contentView.addItems(menuItems)
        // A selection first posts the item to EventBus with a null second argument and then
        // dismisses, so the sheet closes after every pick.
        contentView.setSelectionListener { item: BottomMenu.BottomMenuItem ->
            EventBus.post(item, null)
            dismiss()
        }

        contentView.applyTheme(sypi.getStyleService())
    }

    fun trackOpen() {
        val name = analyticsName

        if (name != null) {
            sypi.getAnalyticsService()
                .newScreenView(name)
                .send()
        }
    }
}
