/*
 * Mutable holder pairing a title and description with an integer value.
 */
package com.obrito.plugin

data class Category (
    var title: String = "",
    var description: String = "",
    var value: Int = 0,
)
