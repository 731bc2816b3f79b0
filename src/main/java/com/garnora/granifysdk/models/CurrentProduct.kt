/*
 * Holds either a nullable product or a cleared marker, and neither property can be set from
 * outside.
 */
package com.garnora.granifysdk.models

class CurrentProduct {
    var product: Product? = null
        private set
    var clear: Boolean = false
        private set

    companion object {
        /**
         * This is the only way to get clear set to true, and product stays null.
         */
        fun clearedProduct(): CurrentProduct = CurrentProduct(true)
    }

    constructor(product: Product?) {
        this.product = product
        this.clear = false
    }

    private constructor(clear: Boolean) {
        this.product = null
        this.clear = clear
    }
}
