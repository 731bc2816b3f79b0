/*
 * OK holds HTTP status codes 200 through 226.
 */
package com.solsario.inked.network.api

internal object Constants {

    val OK = 200..226
}
