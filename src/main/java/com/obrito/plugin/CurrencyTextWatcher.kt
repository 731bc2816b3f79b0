/*
 * Reformats an edit text as a US whole-dollar amount after each change: it strips non-digits,
 * keeps at most maxDigits digits, formats them with a dollar sign and grouping commas, and moves
 * the cursor to the end.
 */
package com.obrito.plugin

import android.text.Editable
import android.text.TextUtils
import com.obrito.plugin.widget.edittext.SyfEditText
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import java.util.regex.Pattern

/**
 * Handles text changes in an edit text to add currency formatting to the user entry.
 */
open class CurrencyTextWatcher @JvmOverloads constructor(val editText: SyfEditText,
                          private val maxDigits: Int = 15
) : BaseTextWatcher()
{
    private val nonDigitPattern: Pattern = Pattern.compile("\\D")            // matches non-digits

    private val numberFormat: DecimalFormat = (NumberFormat.getNumberInstance(Locale.US) as DecimalFormat).apply {
        currency = Currency.getInstance(Locale.US)
        applyPattern("\$###,###,###,###,###,###,###,###,###,###,###,###,##0")
    }

    override fun afterTextChanged(editable: Editable)
    {
        // An empty field stays empty, so clearing the field does not produce $0.
        if (editable.toString().isEmpty()) return

        // Detaching the watcher stops setText below from firing this method again on its own edit
        // and looping.
        editText.removeTextWatcher(this)

        try
        {
            val originalString = nonDigitPattern.matcher(editable.toString()).replaceAll("")

            val truncated = originalString.substring(0, Math.min(maxDigits, originalString.length))

            // For example, typing 5 after "$1,234" gives "$1,2345", digits 12345, shown as
            // "$12,345"; with no digits left, BigDecimal("") throws and the text stays as typed.
            val formattedString: String = numberFormat.format(BigDecimal(truncated))

            if (!TextUtils.isEmpty(formattedString))
            {
                editText.setText(formattedString)
                editText.setSelection(formattedString.length)
            }
        }
        catch (e: Throwable)
        {
            // bury any format exception that may arise
        }

        editText.addTextWatcher(this)
    }
}
