package com.obrito.plugin;

import android.net.Uri;

/**
 * Wraps a web address, adding an https scheme when none is given.
 */
public class WebUrl {

    public Uri uri;

    public WebUrl(String url) {
        if (!url.contains("http://") && !url.contains("https://")) {
            url = "https://"+url;
        }
        uri = Uri.parse(url);
    }

    public String getHost() {
        // The authority includes any port, e.g. "host:8443".
        return uri.getAuthority();
    }

    @Override
    public String toString() { return uri.toString(); }

}
