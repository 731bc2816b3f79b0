/*
 * A screen step that keeps its continue button disabled until the data input is valid, checking
 * validity again after each text change through a watcher that setContent attaches.
 */
package com.obrito.plugin

import android.content.Context
import android.text.Editable
import android.text.TextWatcher

internal class FieldValidationStep(context: Context) : ScreenView(context) {
    val watcher: TextWatcher = object : BaseTextWatcher() {
        override fun afterTextChanged(s: Editable) {
            super.afterTextChanged(s)
            continueButton.isEnabled = dataInput.isValid()
        }
    }

    override fun setContent(
        configManager: ConfigManager2,
        key: String,
        hideCvv: Boolean,
        fieldOrder: List<String>
    ) {
        super.setContent(configManager, key, hideCvv, fieldOrder)
        // The button is disabled first so that it stays off until an edit produces valid input,
        // because the watcher reacts only to changes made after it is registered.
        continueButton.isEnabled = false
        dataInput.addTextWatcher(watcher)
    }
}
