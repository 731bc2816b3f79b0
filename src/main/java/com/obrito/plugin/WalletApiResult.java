/*
 * Wraps a JSON response from the wallet API. The constructor reads code, action, message and type
 * from the nested message object and keeps the raw JSON for other lookups. The code string is
 * parsed on demand into a status number for the success and error-range checks. fetchAllInParallel
 * runs several ApiRequests on background threads, waits for every one, and returns the results in
 * the order of the requests.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;
import com.obrito.plugin.utility.SypiLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class WalletApiResult {
    public String code;
    public String action;
    public String message;
    public JsonObject messageObject;
    /**
     * May be null: fromRequest passes null when reading the body throws, and fetchAllInParallel
     * does the same after an interrupt.
     */
    public final JsonObject rawJson;
    public String type;

    public String detail;

    public boolean flag = false;

    public WalletApiResult(JsonObject rawJson) {
        this.rawJson = rawJson;
        detail = "";

        messageObject = JsonTool.getJsonObject(rawJson, "message", null);
        code    = JsonTool.getStringOrEmpty(messageObject, "code");
        action  = JsonTool.getStringOrEmpty(messageObject, "action");
        message = JsonTool.getString(messageObject, "message",
                "Sorry, we were unable to complete your request at this time. Please try again.");
        type    = JsonTool.getStringOrEmpty(messageObject, "type");
    }

    public String getAction() {
        return action;
    }

    /**
     * Falls back to 500 when the code does not parse. For example, "404" gives 404, while an empty
     * code gives 500.
     */
    public Integer getStatusCode() {
        Integer status = 500;
        try {
            status = Integer.parseInt(code);
        } catch (Throwable tr) {}
        return status;
    }

    /**
     * Read from the top level of the raw JSON, not from the message object.
     */
    public String getCustomerServicePhone() {
        return JsonTool.getStringOrEmpty(getRawJson(), "customer_service_phone");
    }

    public String getMessage() {
        return message;
    }

    public String getMessageOr(String otherMessage) {
        return TextUtils.isEmpty(message) ? otherMessage : message;
    }

    public JsonObject getMessageObject() {
        return messageObject;
    }

    public JsonObject getRawJson() {
        return rawJson;
    }

    /**
     * True only for a parsable code in 400–499. An unparsable code gives false here and in
     * isServerError, even though getStatusCode reports it as 500.
     */
    public boolean isClientError() {
        boolean clientError = false;
        try {
            int status = Integer.parseInt(code);
            clientError = (status >= 400) && (status <= 499);
        } catch (Exception ex) {
            // ignore
        }
        return clientError;
    }

    public boolean isServerError() {
        boolean serverError = false;
        try {
            int status = Integer.parseInt(code);
            serverError = (status >= 500) && (status <= 599);
        } catch (Exception ign) {
            // ignore
        }
        return serverError;
    }

    public String getCode() {
        return code;
    }

    /**
     * A failed read does not throw: the error is logged and a result over null JSON is returned.
     */
    public static WalletApiResult fromRequest(ApiRequest request) {
        JsonObject json = null;
        try {
            json = request.getJson();
        } catch (Throwable tr) {
            SypiLog.logStackTrace(tr);
        }
        return new WalletApiResult(json);
    }

    public static HttpResponse toResponse(SyfRequest2 request) {
        try {
            // keeps the checked catch below valid
            if (false) {
                throw (FetchException) null;
            }
            return request.prepareRequest();
        } catch (FetchException fex) {
            throw new RuntimeException(fex);
        }
    }

    /**
     * Blocks the caller until every task has finished. The list is pre-filled with nulls so each
     * task can set its own index. The counter is decremented under the list's lock, the same lock
     * the waiter holds while testing it, so the final notify cannot be missed. With no requests
     * the counter starts at 0, and an empty list returns at once.
     */
    public static List<WalletApiResult> fetchAllInParallel(ApiRequest... requests) {
        List<WalletApiResult> result = Collections.synchronizedList(new ArrayList<>());

        for( int i = 0; i < requests.length; ++i) {
            result.add(null);
        }
        final AtomicInteger atomicInteger = new AtomicInteger(requests.length);

        for(int i = 0; i < requests.length; ++i) {
            int index = i;

            BackgroundExecutor.execute(() -> {
                result.set(index, WalletApiResult.fromRequest(requests[index]));

                synchronized (result) {
                    if(atomicInteger.decrementAndGet() == 0) {
                        result.notify();
                    }
                }
            });
        }

        synchronized (result) {
            while(atomicInteger.get() != 0) {
                try {
                    result.wait();
                } catch (InterruptedException e) {
                    SypiLog.logStackTrace(e);
                    for(int i = 0; i < result.size(); ++i ) {
                        result.set(i, new WalletApiResult(null));
                    }
                }
            }
        }
        return result;
    }

    // The names the screens use for the parts above.

    public static WalletApiResult buildResponse(ApiRequest request) {
        return fromRequest(request);
    }

    public int getCodeAsInt() {
        return getStatusCode();
    }

    public JsonObject getResponse() {
        return rawJson;
    }

    public JsonObject getData() {
        return rawJson;
    }

    public String getDisplayedMessage() {
        return message;
    }

    public String getErrorMessage() {
        return message;
    }

    public String getErrorTitle() {
        return JsonTool.getStringOrEmpty(messageObject, "title");
    }

    public String getErrorType() {
        return type;
    }

    /**
     * Uses getStatusCode, so 204 passes, while 302, 404 and an unparsable code, read as 500, all
     * count as failed.
     */
    public boolean isFailed() {
        final int status = getStatusCode();
        return status < 200 || status > 299;
    }
}
