// Stand-in for the carrier-authentication SDK (com.torrinix.sdk), which needs the phone's cellular
// network: only the members its callers use. On this device no cellular connection can be had,
// so the init step fails and authentication is reported as not possible.
package com.torrinix.sdk.mobileauth.internal.auth;

import com.torrinix.sdk.mobileauth.process.AuthenticationContext;
import com.torrinix.sdk.mobileauth.process.HttpClient;

public interface Flow {
    String handle(HttpClient client, AuthenticationContext authenticationContext);
}
