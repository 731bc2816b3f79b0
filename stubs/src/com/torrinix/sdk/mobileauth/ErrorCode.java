// Stand-in for the carrier-authentication SDK (com.torrinix.sdk), which needs the phone's cellular
// network: only the members its callers use. On this device no cellular connection can be had,
// so the init step fails and authentication is reported as not possible.
package com.torrinix.sdk.mobileauth;

public enum ErrorCode { GENERIC_TIMEOUT, AUTH_MALFORMED_INPUT_DATA, AUTH_BAD_CREDENTIALS, AUTH_VFP_KEY_EXPIRED, AUTH_INVALID_RESPONSE }
