/*
 * Formats an integer reward value as a dollar string: 0 becomes "$0", values ending in "00" drop
 * those digits, and everything else goes to ViewAccessibility.formatCents.
 */
package com.obrito.plugin

abstract class CurrencyFormatter {

    companion object {

        // Whole dollar amounts drop the cents, anything else is formatted as currency.
        @JvmStatic
        fun formatRewardValue(value: Int): String {

            try {

                val initialValue = value.toString()

                if(value == 0){return "$0"}
                else if(initialValue.substring((initialValue.length)-2, ((initialValue.length))) == "00"){
                    return "$" + initialValue.dropLast(2)
                }
                else{ return ViewAccessibility.formatCents(value) }

            }catch (e: Exception){ return ViewAccessibility.formatCents(value) }
        }
    }
}
