/*
 * Kotlin extension helpers for Android views and toolbars. @file:JvmName exposes them to Java as
 * static methods on a ViewUtils class, with the receiver passed as the first argument. The toolbar
 * lookups scan only direct children, and the last three functions forward to ViewAccessibility.
 */
@file:JvmName("ViewUtils")

package com.obrito.plugin

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar

fun TextView.tintCompoundDrawables(color: Int) {
    // Joins the absolute and relative drawable arrays, four slots each. Empty slots are null and
    // skipped.
    val drawables = compoundDrawables + compoundDrawablesRelative
    for (drawable in drawables) {
        drawable?.setTint(color)
    }
}

fun Toolbar.findImageButton(): AppCompatImageButton? {
    // Returns the first direct child of that type; nested views are not searched.
    for (i in 0 until childCount) {
        if (getChildAt(i) is AppCompatImageButton) {
            return getChildAt(i) as AppCompatImageButton
        }
    }
    return null
}

/**
 * The unchecked cast throws if the view's layout params are null or are not MarginLayoutParams.
 */
fun View.getMarginLayoutParams() = this.layoutParams as ViewGroup.MarginLayoutParams

/**
 * A null argument keeps the current margin. For example, setMargins(top = 8) changes only
 * topMargin.
 */
fun View.setMargins(left: Int? = null, top: Int? = null, right: Int? = null,
                    bottom: Int? = null) {
    this.getMarginLayoutParams().apply {
        leftMargin = left ?: leftMargin
        topMargin = top ?: topMargin
        rightMargin = right ?: rightMargin
        bottomMargin = bottom ?: bottomMargin
    }
}

val Toolbar.actionMenuView: ActionMenuView?
    @JvmName("findActionMenuView") get() {
        for (i in 0 until childCount) {
            if (getChildAt(i) is ActionMenuView) {
                return getChildAt(i) as ActionMenuView
            }
        }
        return null
    }

fun Int.formatCents(): String = ViewAccessibility.formatCents(this)

fun View.setButtonAccessibility() = ViewAccessibility.setButtonAccessibility(this)

fun String.titleCase(): String = ViewAccessibility.titleCase(this)
