package com.melrifen.styliticsdata.util

enum class ShopTheSetEventType(val value: String) {
    SET("set"),
    ITEM("item")
}
