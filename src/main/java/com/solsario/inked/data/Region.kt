/*
 * Two data regions, US and EU, with no behavior attached.
 */
package com.solsario.inked.data

enum class Region {
    US,
    EU
}
