/*
 * Flattens an activity's window view hierarchy into a list of its leaf views, depth-first in child
 * order, and never includes the view groups themselves.
 */
package com.garnora.granifysdk.extensions

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity

fun FragmentActivity.getAllViews(): ArrayList<View> {
    val rootView = this.window.decorView.rootView
    // A root that is not a group is returned on its own, and a group root with no children gives
    // an empty list.
    return when (rootView) {
        is ViewGroup -> collectViews(rootView)
        else -> arrayListOf(rootView)
    }
}

// Recursively collects the leaf views under the given group.
private fun collectViews(viewGroup: ViewGroup, collectedViews: ArrayList<View> = ArrayList()): ArrayList<View> {
    val size = viewGroup.childCount

    if (size <= 0)
        return collectedViews

    for (idx in 0 until size) {
        val child = viewGroup.getChildAt(idx)

        if (child is ViewGroup) {
            // The same list is passed down, so nested leaves are appended in the order they are
            // visited.
            collectViews(child, collectedViews)
        }
        else {
            collectedViews.add(child)
        }
    }

    return collectedViews
}
