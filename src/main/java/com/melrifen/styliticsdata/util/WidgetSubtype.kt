package com.melrifen.styliticsdata.util

enum class WidgetSubtype(val value: String)
