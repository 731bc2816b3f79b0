package com.melrifen.styliticsdata.util

enum class TrackingParamKey(val value: String) {
    AMP_ACCOUNT_USERNAME("amp_account_username"),
    SESSION_ID("session_id"),
    FINGERPRINT_ID("fingerprint_id"),
    CLIENT_USER_ID("client_user_id")
}
