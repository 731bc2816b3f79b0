/*
 * Registers every handler with the activity's fragment manager under its resultKey, bound to the
 * activity's lifecycle. The manager keeps one listener per key, so handlers sharing a key leave
 * only the last one registered.
 */
package com.garnora.granifysdk.campaigns.calltoaction

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentResultListener

open class FragmentResultHandlerRegistrar(activity: FragmentActivity, handlers: Collection<Handler>) {

    interface Handler : FragmentResultListener {
        val resultKey: String
        override fun onFragmentResult(requestKey: String, result: Bundle)
    }

    init {
        handlers.forEach {
            activity.supportFragmentManager.setFragmentResultListener(
                it.resultKey,
                activity,
                it
            )
        }
    }
}
