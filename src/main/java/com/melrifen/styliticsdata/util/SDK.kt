package com.melrifen.styliticsdata.util

enum class SDK(val value: String) {
    DATA("data")
}
