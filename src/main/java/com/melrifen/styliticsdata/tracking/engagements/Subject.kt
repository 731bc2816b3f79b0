package com.melrifen.styliticsdata.tracking.engagements

enum class Subject(val value: String) {
    OUTFIT("outfit"),
    ITEM("item"),
    SET("set"),
    WIDGET("widget"),
    JUMPLINK("jumplink"),
    PAGE("page")
}
