package com.garnora.granifysdk.config

enum class CloseButtonStyle(val identifier: String) {
    DEFAULT("default"),
    PLAIN("plain"),
    OUTLINE("outline")
}
