/*
 * Runs the feedback survey calls: one starts a session and two submit answers, the second without
 * a free-text entry. Each builds an authenticated request with profile id and fingerprint. It
 * attaches metadata naming the company and the card product, plus the survey id, runs the request
 * through WalletApiResult and parses the raw JSON into a SurveyResponse with Gson. Parsing
 * failures never throw; they come back as a SurveyResponse whose parsingError holds the exception
 * message.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obrito.plugin.feedback.networking.data.SurveyResponse;

public abstract class SurveyApi
{

    public static SurveyResponse fetchSurveyStart(PlugInCore core)
    {
        SyfRequest2 request = core.createRequest("survey_start");
        request.setFsAuth(true);
        request.enableProfileId();
        request.addFingerprint();

        String companyName = core.getNetworkClient().getCompanyName();
        // Product stays an empty string when there is no account copy, so card_name is then sent
        // empty rather than left out.
        String product = "";
        if(core.getLoadingState().getAccountCopy() != null)
        {
            String cardType = core.getLoadingState().getAccountCopy().getAccountType();
            product = core.getNetworkClient().findProductName(cardType);
        }
        JsonObject metaData = new JsonObject();
        metaData.addProperty("client_id", companyName);
        metaData.addProperty("card_name", product);
        request.addBodyElement("metadata", metaData);
        request.addParam("survey_id", FeedbackHelper.getSurveyId(core));

        WalletApiResult result = WalletApiResult.fromRequest(request);
        // Kept as the fallback, so a parse failure still returns an object carrying the error
        // text.
        SurveyResponse surveyResponse = new SurveyResponse();
        try {
            Gson gson = new Gson();
            surveyResponse = gson.fromJson(result.getRawJson(), SurveyResponse.class);
        } catch (Exception e) {
            surveyResponse.parsingError = "Couldn't parse \"survey_start\" response. Error: " + e.getMessage();
        }

        return surveyResponse;
    }

    /**
     * Sends one question answer and one free-text answer in the same responses array, with the
     * session id as a param.
     */
    public static SurveyResponse submitSurveyAnswers(PlugInCore core,
                                              Boolean advance,
                                              Boolean close,
                                              String sessionId,
                                              String choiceId,
                                              String text,
                                              String qType,
                                              String qId,
                                              String tType,
                                              String tId)
    {
        SyfRequest2 request = core.createRequest("survey_submit_answer");
        request.setFsAuth(true);
        request.enableProfileId();
        request.addFingerprint();
        // Null flags are left out of the body; only explicit true or false values are sent.
        if(advance != null)
        {
            request.addBodyBoolean("advance",advance);
        }
        if(close != null)
        {
            request.addBodyBoolean("close",close);
        }
        request.addParam("session_id",sessionId);

        String companyName = core.getNetworkClient().getCompanyName();
        String product = "";
        if(core.getLoadingState().getAccountCopy() != null)
        {
            String cardType = core.getLoadingState().getAccountCopy().getAccountType();
            product = core.getNetworkClient().findProductName(cardType);
        }
        JsonObject metaData = new JsonObject();
        metaData.addProperty("client_id", companyName);
        metaData.addProperty("card_name", product);
        request.addBodyElement("metadata", metaData);

        request.addParam("survey_id", FeedbackHelper.getSurveyId(core));

        // The responses array holds two objects. The question has a type, an id and a one-item
        // choices array; the text answer has a type, an id, the text and an empty choices array.
        JsonArray responses = new JsonArray();
        JsonObject questionNode = new JsonObject();
        questionNode.addProperty("type", qType);
        questionNode.addProperty("id", qId);

        JsonObject choiceNode = new JsonObject();
        JsonArray choiceNodes = new JsonArray();
        boolean selected = false;
        // An empty or null choiceId becomes a placeholder id "1" marked unselected. For example,
        // choiceId "7" is sent as id 7 with selected true, while "" is sent as id 1 with selected
        // false.
        if (TextUtils.isEmpty(choiceId)) {
            choiceId = "1";
            selected = false;
        } else {
            selected = true;
        }
        choiceNode.addProperty("id", choiceId);
        choiceNode.addProperty("selected", selected);
        choiceNodes.add(choiceNode);

        questionNode.add("choices", choiceNodes);

        JsonObject textNode = new JsonObject();
        textNode.addProperty("type", tType);
        textNode.addProperty("id", tId);
        textNode.addProperty("text", text);
        textNode.add("choices", new JsonArray());
        responses.add(questionNode);
        responses.add(textNode);
        request.addBodyElement("responses", responses);


        WalletApiResult result = WalletApiResult.fromRequest(request);
        SurveyResponse surveyResponse = new SurveyResponse();
        try {
            Gson gson = new Gson();
            surveyResponse = gson.fromJson(result.getRawJson(), SurveyResponse.class);
        } catch (Exception e) {
            surveyResponse.parsingError = "Couldn't parse \"survey_submit_answer\" response. Error: " + e.getMessage();
        }


        return surveyResponse;


    }

    /**
     * Same request as submitSurveyAnswers, but responses holds only the question node, so no text
     * answer is sent.
     */
    public static SurveyResponse submitSurveyAnswer(PlugInCore core,
                                              Boolean advance,
                                              Boolean close,
                                              String sessionId,
                                              String choiceId,
                                              String qType,
                                              String qId)
    {
        SyfRequest2 request = core.createRequest("survey_submit_answer");
        request.setFsAuth(true);
        request.enableProfileId();
        request.addFingerprint();
        if(advance != null)
        {
            request.addBodyBoolean("advance",advance);
        }
        if(close != null)
        {
            request.addBodyBoolean("close",close);
        }
        request.addParam("session_id",sessionId);

        String companyName = core.getNetworkClient().getCompanyName();
        String product = "";
        if(core.getLoadingState().getAccountCopy() != null)
        {
            String cardType = core.getLoadingState().getAccountCopy().getAccountType();
            product = core.getNetworkClient().findProductName(cardType);
        }
        JsonObject metaData = new JsonObject();
        metaData.addProperty("client_id", companyName);
        metaData.addProperty("card_name", product);
        request.addBodyElement("metadata", metaData);

        request.addParam("survey_id", FeedbackHelper.getSurveyId(core));

        JsonArray responses = new JsonArray();
        JsonObject questionNode = new JsonObject();
        questionNode.addProperty("type", qType);
        questionNode.addProperty("id", qId);

        JsonArray choiceNodes = new JsonArray();
        JsonObject choiceNode = new JsonObject();
        boolean selected = false;
        // Same placeholder rule: no choice id sends id "1" with selected false.
        if (TextUtils.isEmpty(choiceId)) {
            choiceId = "1";
            selected = false;
        } else {
            selected = true;
        }
        choiceNode.addProperty("id", choiceId);
        choiceNode.addProperty("selected", selected);
        choiceNodes.add(choiceNode);

        questionNode.add("choices", choiceNodes);



        responses.add(questionNode);
        request.addBodyElement("responses", responses);

        WalletApiResult result = WalletApiResult.fromRequest(request);
        SurveyResponse surveyResponse = new SurveyResponse();
        try {
            Gson gson = new Gson();
            surveyResponse = gson.fromJson(result.getRawJson(), SurveyResponse.class);
        } catch (Exception e) {
            // This failure reports the same survey_submit_answer name as the text variant, so the
            // two can't be told apart by the message.
            surveyResponse.parsingError = "Couldn't parse \"survey_submit_answer\" response. Error: " + e.getMessage();
        }


        return surveyResponse;


    }

}
