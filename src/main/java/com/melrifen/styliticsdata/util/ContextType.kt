package com.melrifen.styliticsdata.util

enum class ContextType(val value: String)
