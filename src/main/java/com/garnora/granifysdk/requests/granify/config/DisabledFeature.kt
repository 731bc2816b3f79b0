package com.garnora.granifysdk.requests.granify.config

enum class DisabledFeature {
    ERROR_REPORTING_CALLBACK,
    MESSAGE_SHOWN_CALLBACK,
    GROUP_ASSIGNED_CALLBACK,
    INLINE_DISPLAY,
    SLIDER_DISPLAY
}
