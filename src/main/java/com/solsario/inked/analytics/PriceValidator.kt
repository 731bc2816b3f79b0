package com.solsario.inked.analytics

/**
 * Cleans price strings by removing non-numeric characters except decimal points.
 *
 * This function trims whitespace and removes any characters that are not digits (0-9)
 * or decimal points (.), ensuring prices can be parsed as numeric values.
 *
 * **Supported formats:**
 * - Currency symbols: $, €, £, ¥ → removed
 * - Commas in numbers: 1,299.99 → 1299.99
 * - Whitespace: " $20.15 " → 20.15
 * - Mixed formats: "USD 1,299.99" → 1299.99
 *
 * @receiver The price string to clean
 * @return A cleaned price string containing only numbers and decimal points
 */
fun String.trimPrice(): String {
    // Trim whitespace and remove all non-numeric characters except decimal points
    return this.trim().replace(Regex("[^0-9.]"), "")
}
