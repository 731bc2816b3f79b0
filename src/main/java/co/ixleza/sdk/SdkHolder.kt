/*
 * Exposes Sdk.instance as non-null. Reading it throws until it is set, and getOrCreate builds an
 * Sdk only when none exists.
 */
package co.ixleza.sdk

internal object SdkHolder {

    internal var instance: Sdk
        get() = Sdk.instance
            ?: throw UninitializedPropertyAccessException("lateinit property instance has not been initialized")
        set(value) { Sdk.instance = value }

    internal fun getOrCreate(locator: Tagged) : Sdk {
        if (Sdk.instance == null) instance = Sdk(locator)
        return instance
    }

}
