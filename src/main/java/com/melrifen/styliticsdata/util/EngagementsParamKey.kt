package com.melrifen.styliticsdata.util

enum class EngagementsParamKey(val value: String) {
    WIDGET_SUB_TYPE("widget_sub_type"),
    AMP_ACCOUNT_ID("amp_account_id"),
    WIDGET_VERSION("widget_version")
}
