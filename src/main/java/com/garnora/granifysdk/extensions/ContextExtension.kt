/*
 * Builds a new Screen from a Context on each access, through either the property or the function
 * forms.
 */
package com.garnora.granifysdk.extensions

import android.content.Context
import com.garnora.granifysdk.models.Screen

val Context.screen: Screen
    get() {
        return Screen(this)
    }

@JvmName("screenOf")
fun Context.getScreen(): Screen = screen

@JvmName("screenOfContext")
fun getScreen(context: Context): Screen = context.screen
