/*
 * Shows a non-cancellable alert dialog whose text and optional follow-up events travel through the
 * fragment's argument Bundle. MessageDialogBuilder writes the strings under fixed keys, and
 * onCreate reads them back. attach must run before onCreate, because onCreate registers this
 * fragment as a listener on the injected core. A button tap runs the matching open tracking hook,
 * posts its event to EventBus if one was given, and dismisses; a session timeout dismisses the
 * dialog too.
 */
package com.obrito.plugin

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.dratara.sdk.utility.UiThreadUtil

open class MessageDialogFragment : DialogFragment(), EventListener, SessionAware {
    lateinit var positiveButton: String
    var title: String? = null
    lateinit var message: String
    var negativeButton: String? = null
    var positiveEvent: String? = null
    var negativeEvent: String? = null
    /** The dialog's message, the label its analytics carry. */
    @JvmField var analyticsLabel: String? = null
    private lateinit var sypiInstance: PlugInCore

    /**
     * These open hooks have empty bodies; subclasses override them to send analytics, and each
     * receives the core's plugin config as the tracker.
     */
    open fun trackShown(analytics: MetricsTracker) {}

    open fun trackPositive(analytics: MetricsTracker) {}

    open fun trackNegative(analytics: MetricsTracker) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val style = STYLE_NORMAL
        val theme = R.style.sypi_BaseTheme
        setStyle(style, theme)
        sypiInstance.registerListener(this)
        // Together with setCancelable(false) and setCanceledOnTouchOutside(false) below, this
        // keeps back presses and outside taps from closing the dialog.
        isCancelable = false
        // Must run here, before onCreateDialog reads the lateinit message and positiveButton.
        readArguments()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val c = PlugInCore.createThemedContext(context)
        val builder = AlertDialog.Builder(c)
        builder.setCancelable(false)
        builder.setMessage(message)
        builder.setPositiveButton(positiveButton) { dialog, which -> onPositiveClick(dialog, which) }
        if (title != null) {
            builder.setTitle(title)
        }
        if (negativeButton != null) {
            builder.setNegativeButton(negativeButton) { dialog, which -> onNegativeClick(dialog, which) }
        }
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        // Shown-tracking is wired only for a fresh dialog, so a dialog recreated from saved state
        // does not report being shown again.
        if (null == savedInstanceState) {
            dialog.setOnShowListener { di -> onShow(di) }
        }
        return dialog
    }

    private fun onShow(di: DialogInterface) {
        val analytics = sypiInstance.getPluginConfig()
        trackShown(analytics)
    }

    private fun onPositiveClick(dialog: DialogInterface, which: Int) {
        handlePositive(dialog, positiveEvent)
    }

    private fun onNegativeClick(dialog: DialogInterface, which: Int) {
        handleNegative(dialog, negativeEvent)
    }

    private fun readArguments() {
        // A missing arguments Bundle, message or positive label throws IllegalArgumentException;
        // the title, negative label and both events may be null, and a null negative label means
        // no negative button.
        val args = arguments ?: throw IllegalArgumentException()
        message = args.getString("message.key") ?: throw IllegalArgumentException()
        analyticsLabel = message
        positiveButton = args.getString("positive.button.key") ?: throw IllegalArgumentException()
        title = args.getString("title.key")
        positiveEvent = args.getString("positive.event.key")
        negativeButton = args.getString("negative.button.key")
        negativeEvent = args.getString("negative.event.key")
    }

    private fun handleNegative(dialog: DialogInterface, event: String?) {
        val analytics = sypiInstance.getPluginConfig()
        trackNegative(analytics)
        if (event != null) {
            EventBus.post(event, null)
        }
        dialog.dismiss()
    }

    private fun handlePositive(dialog: DialogInterface, event: String?) {
        val analytics = sypiInstance.getPluginConfig()
        trackPositive(analytics)
        if (null != event) {
            EventBus.post(event, null)
        }
        dialog.dismiss()
    }

    override fun onEvent2(event: EventListener.EventType2) {
        if (EventListener.EventType2.SESSION_TIMED_OUT == event) {
            // Allows state loss so the timeout can close the dialog even after the host has saved
            // its state.
            dismissAllowingStateLoss()
        }
    }

    /**
     * Collects the dialog's strings through chainable with* setters; the message and positive
     * label are required up front.
     */
    class MessageDialogBuilder(private var message: String, var positiveButton: String) {
        var title: String? = null
        var negativeButton: String? = null
        var positiveEvent: String? = null
        var negativeEvent: String? = null
        fun withTitle(title: String): MessageDialogBuilder {
            this.title = title
            return this
        }

        fun withNegativeButton(negativeButton: String): MessageDialogBuilder {
            this.negativeButton = negativeButton
            return this
        }

        fun withPositiveEvent(positiveEvent: String): MessageDialogBuilder {
            this.positiveEvent = positiveEvent
            return this
        }

        fun withNegativeEvent(negativeEvent: String): MessageDialogBuilder {
            this.negativeEvent = negativeEvent
            return this
        }

        fun build(): MessageDialogFragment {
            return bindArguments(MessageDialogFragment())
        }

        /**
         * Accepts any MessageDialogFragment, so a subclass instance can receive the same
         * arguments; null optional values are stored as null and read back as null.
         */
        fun bindArguments(fragment: MessageDialogFragment): MessageDialogFragment {
            UiThreadUtil.checkIfOnMainThread()
            val args = Bundle()
            args.putString("message.key", message)
            args.putString("title.key", title)
            args.putString("positive.button.key", positiveButton)
            args.putString("negative.button.key", negativeButton)
            args.putString("positive.event.key", positiveEvent)
            args.putString("negative.event.key", negativeEvent)
            fragment.arguments = args
            return fragment
        }
    }

    companion object {}

    override fun attach(instance: PlugInCore) {
        sypiInstance = instance
    }
}
