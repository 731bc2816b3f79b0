package com.melrifen.styliticsdata.tracking.engagements

enum class ItemImageType(val value: String) {
    LAYDOWN("laydown")
}
