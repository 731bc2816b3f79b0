package com.obrito.plugin.network;

/**
 * The "message" block of a server answer: status code, action and text (read with Gson).
 */
public class SypiMessage {
    public String code;
    public String action;
    public String message;
    public String type;

    public String getCode() {
        return code;
    }

    public String getAction() {
        return action;
    }

    public String getMessage() {
        return message;
    }
}
