package com.melrifen.styliticsdata.tracking.engagements

enum class UIComponent(val value: String) {
    ITEM_LIST("item-list")
}
