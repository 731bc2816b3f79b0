/*
 * Wraps a stock count; inStock is true only for counts above zero.
 */
package com.garnora.granifysdk.models

data class ProductStock constructor(val count: Int) {
    fun inStock() = count > 0
}
