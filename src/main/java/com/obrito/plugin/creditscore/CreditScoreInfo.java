/*
 * Parses a credit score response from a Gson JsonObject through JsonTool; the nested ScoreReason
 * type reads one reason entry the same way. Score fields are read only when the enrolled flag
 * comes back true.
 */
package com.obrito.plugin.creditscore;

import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;

public class CreditScoreInfo {

    public int transactionId;
    public int creditScore;
    public String generatedDate;
    public boolean enrolled;

    /**
     * When enrolled reads false, transactionId and creditScore keep 0 and generatedDate stays
     * null.
     */
    public CreditScoreInfo(JsonObject data) {

        enrolled = JsonTool.getBoolean(data, "enrolled", false);
        if (enrolled) {
            transactionId = JsonTool.getIntOrZero(data, "transaction_id");
            // The date and score come from the nested score object, not from the top level.
            JsonObject creditScoreData = JsonTool.getJsonObject(data, "score");
            generatedDate = JsonTool.getStringOrEmpty(creditScoreData, "generatedDate");
            creditScore = JsonTool.getIntOrZero(creditScoreData, "creditScore");
        }
    }

    public void setEnrolled(boolean enrolled) {
        this.enrolled = enrolled;
    }

    public String getGeneratedDate() {
        return generatedDate;
    }

    public boolean isEnrolled() {
        return enrolled;
    }

    public int getCreditScore() {
        return creditScore;
    }

    /**
     * One factor behind the score: a numeric code plus three texts that ReasonsAdapter shows on a
     * carousel card.
     */
    public static class ScoreReason {

        public int reasonCode;
        public String description;
        public String explanation;
        public String resolution;

        public ScoreReason(JsonObject data) {
            reasonCode = JsonTool.getIntOrZero(data, "reasonCode");
            description = JsonTool.getStringOrEmpty(data, "description");
            explanation = JsonTool.getStringOrEmpty(data, "explanation");
            resolution = JsonTool.getStringOrEmpty(data, "resolution");
        }

        public String getDescription() {
            return description;
        }

        public String getExplanation() {
            return explanation;
        }

        public String getResolution() {
            return resolution;
        }
    }
}
