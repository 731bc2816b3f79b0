package com.melrifen.styliticsdata.tracking.engagements

enum class WidgetType(val value: String) {
    DYNAMIC_GALLERIES("dynamic-galleries"),
    STYLED_FOR_YOU("styled-for-you"),
    SHOP_THE_SET("shop-the-set"),
    OUTFIT_LANDING_PAGE("outfit-landing-page"),
    DATA_ANDROID_SDK("data-android-sdk"),
    V3_NIKE("v3-nike")
}
