package com.garnora.granifysdk.models

enum class RestrictionState {
    RESTRICTED,
    UNRESTRICTED
}
