/*
 * Wraps an existing container view as a tappable go-paperless footer, finds its caret icon and
 * label, and styles them from the config manager. Taps go to the listener given to setListener.
 * Once setOnClickAction replaces the container's click handler, that listener is no longer called.
 */
package com.obrito.plugin

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

class PaperlessCardFooter(private val container: ViewGroup) {

    private val caretIcon: ImageView = container.findViewById(R.id.ivPaperlessCaret)
    private val label: TextView = container.findViewById(R.id.tvPaperlessLabel)
    private var listener: PaperlessFooterListener? = null

    init {
        container.setOnClickListener { listener?.onPaperlessClick() }
    }

    fun setListener(l: PaperlessFooterListener?) {
        listener = l
    }

    fun setOnClickAction(action: Runnable) {
        container.setOnClickListener { action.run() }
    }

    /**
     * This delegates to applyStyle, which also applies the label's content item.
     */
    fun applyContent(configManager: ConfigManager2) = applyStyle(configManager)

    fun show() {
        container.visibility = View.VISIBLE
    }

    fun hide() {
        container.visibility = View.GONE
    }

    fun applyStyle(configManager: ConfigManager2){
        val styles = configManager.styles
        container.backgroundTintList = ColorStateList.valueOf(styles.quaternaryColor)
        styles.applyImageTint(caretIcon, "primary")
        configManager.getContent("account", "home", "activity", "goPaperlessLabel")
            .applyQuaternaryStyle(label)
    }

    interface PaperlessFooterListener {
        fun onPaperlessClick()
    }
}
