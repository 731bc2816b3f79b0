/*
 * Builds the login request with the credentials as params and optional fraud data as a pmdata body
 * element, with FsAuth off and the request marked as a login.
 */
package com.obrito.plugin;

import com.google.gson.JsonObject;

public abstract class LoginRequests
{
    public static SyfRequest2 buildLoginRequest(String username, String password, JsonObject fraudData)
    {
        SyfRequest2 req = new SyfRequest2("login");

        req.addParam("password", password);
        req.addParam("user", username);

        if (fraudData != null)
            req.addBodyElement("pmdata", fraudData);

        req.setFsAuth(false);
        req.markLogin();
        return req;
    }
}
