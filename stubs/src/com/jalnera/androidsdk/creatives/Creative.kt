// Stand-in for the marketing SDK's creatives (a web sign-up unit served by its service, not to be
// had here): shows a plain view in the parent the app gives it, with a Close button, and reports
// its opening (once shown) and its closing through the callback.
package com.jalnera.androidsdk.creatives

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.jalnera.androidsdk.AttentiveConfig

interface CreativeTriggerCallback {
    fun onOpen()
    fun onClose()
    fun onCreativeNotOpened()
    fun onCreativeNotClosed()
}

class Creative(private val config: AttentiveConfig, private val parentView: View, private val activity: Activity) {
    fun trigger(callback: CreativeTriggerCallback) {
        val parent = parentView as? ViewGroup ?: return callback.onCreativeNotOpened()
        parent.addView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(activity).apply { text = config.domain })
            addView(Button(activity).apply { text = "Close"; setOnClickListener { callback.onClose() } })
        })
        Handler(Looper.getMainLooper()).post { callback.onOpen() }
    }
}
