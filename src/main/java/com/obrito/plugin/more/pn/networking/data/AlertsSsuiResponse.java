package com.obrito.plugin.more.pn.networking.data;

import com.obrito.plugin.network.SypiMessage;

import java.util.List;

/**
 * The answer to "get_alerts" (read with Gson): the server's message and the components of the
 * alert settings screen; parsingError is set when the answer could not be read.
 */
public class AlertsSsuiResponse {
    public SypiMessage message;
    public List<UiComponent> components;
    public String parsingError;

    public boolean isSuccess() {
        return parsingError == null && message != null && "200".equals(message.getCode()) && components != null;
    }
}
