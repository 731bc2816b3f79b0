// The plug-in server's feedback survey: survey_start opens a session of a survey of
// stubs/data/plugin/surveys/ (by survey_id) and gives its question pages; survey_submit_answer takes
// the answers of the session's questions (a question with choices needs one of its own picked unless
// the survey is closed), keeps them in the user's entry (survey_answers) and ends the session when
// the survey is closed.
package stubservers.plugin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Paths;
import java.util.UUID;

final class SurveyArea implements PluginServer.Area {

    @Override
    public void register(PluginServer server) {
        server.on("survey_start", request -> {
            JsonObject user = request.user();
            if (user == null) return CardArea.signedOut();
            JsonObject survey = survey(request.param("survey_id"));
            if (survey == null) return PluginServer.answer("404", "", "There is no such survey.");
            JsonObject session = new JsonObject();
            session.addProperty("id", UUID.randomUUID().toString());
            session.addProperty("survey_id", request.param("survey_id"));
            user.add("survey_session", session);
            return pages(session, survey);
        });
        server.on("survey_submit_answer", request -> {
            JsonObject user = request.user();
            if (user == null) return CardArea.signedOut();
            JsonObject session = user.getAsJsonObject("survey_session");
            if (session == null || !session.get("id").getAsString().equals(request.param("session_id"))) {
                return PluginServer.answer("400", "", "The survey has ended.");
            }
            JsonObject survey = survey(session.get("survey_id").getAsString());
            boolean closed = request.params.has("close") && request.params.get("close").getAsBoolean();
            JsonArray answers = new JsonArray();
            for (JsonElement element : request.params.getAsJsonArray("responses")) {
                JsonObject response = element.getAsJsonObject();
                JsonObject question = question(survey, response.get("id").getAsString());
                if (question == null) return PluginServer.answer("400", "", "Unknown question.");
                // A question with choices is answered with one of them, unless the survey is closed.
                if (question.getAsJsonArray("choices").size() > 0 && !response.getAsJsonArray("choices").toString().contains("\"selected\":true") && !closed) {
                    return PluginServer.answer("400", "", "Choose an answer.");
                }
                for (JsonElement choice : response.getAsJsonArray("choices")) {
                    JsonObject picked = choice.getAsJsonObject();
                    if (!picked.get("selected").getAsBoolean()) continue;
                    if (!question.getAsJsonArray("choices").toString().contains("\"id\":\"" + picked.get("id").getAsString() + "\"")) {
                        return PluginServer.answer("400", "", "Unknown answer.");
                    }
                    answers.add(answer(question, picked.get("id").getAsString()));
                }
                if (response.has("text") && !response.get("text").getAsString().isEmpty()) {
                    answers.add(answer(question, response.get("text").getAsString()));
                }
            }
            if (!user.has("survey_answers")) user.add("survey_answers", new JsonArray());
            user.getAsJsonArray("survey_answers").addAll(answers);
            if (closed) user.remove("survey_session");
            return pages(session, survey);
        });
    }

    static JsonObject survey(String id) {
        if (!id.matches("[a-z0-9-]+")) return null;
        try {
            return PluginServer.read(Paths.get("stubs/data/plugin/surveys", id + ".json"));
        } catch (Exception e) {
            return null;
        }
    }

    static JsonObject question(JsonObject survey, String id) {
        for (JsonElement question : survey.getAsJsonArray("questions")) {
            if (question.getAsJsonObject().get("id").getAsString().equals(id)) return question.getAsJsonObject();
        }
        return null;
    }

    static JsonObject answer(JsonObject question, String value) {
        JsonObject answer = new JsonObject();
        answer.addProperty("question", question.get("id").getAsString());
        answer.addProperty("answer", value);
        return answer;
    }

    /** A success answer with the session and its survey's question pages. */
    static JsonObject pages(JsonObject session, JsonObject survey) {
        JsonObject answer = PluginServer.answer("200", "", "SUCCESS");
        answer.addProperty("session_id", session.get("id").getAsString());
        answer.add("questions", survey.get("questions"));
        return answer;
    }
}
