package com.obrito.plugin.feedback.networking.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A survey answer from the server, read by Gson: the status under "message", the session and its
 * question pages.
 */
public class SurveyResponse {
    public Message message;
    @SerializedName("session_id")
    public String sessionId;
    public List<QuestionPage> questions;
    public transient String parsingError;

    public boolean isSuccess() {
        return parsingError == null && message != null && "200".equals(message.code);
    }

    public String getMessage() {
        return parsingError != null || message == null ? parsingError : message.message;
    }

    public static class Message {
        public String code;
        public String message;
    }

    public static class QuestionPage {
        public String id;
        public String type;
        public String display;
        public List<Choice> choices;
        public Options options;
    }

    public static class Options {
        @SerializedName("column_labels")
        public List<String> columnLabels;
    }

    public static class Choice {
        public String id;
        public String display;
    }
}
