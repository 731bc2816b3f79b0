package com.obrito.plugin;

/**
 * Gets the SDP data of an application, as JSON text, for the host app.
 */
public interface SdpCallBack {
    void onReceive(String sdpData);
}
