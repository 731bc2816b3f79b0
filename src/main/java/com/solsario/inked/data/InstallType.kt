/*
 * Says whether an install was deferred or organic, using two singleton cases.
 */
package com.solsario.inked.data

sealed interface InstallType {
    object DEFERRED : InstallType
    object ORGANIC : InstallType
}
