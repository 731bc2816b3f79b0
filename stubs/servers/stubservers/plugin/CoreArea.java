// The plug-in server's core requests: sign-in (an encrypted user id and password of stubs/data/plugin/users/
// start a session, also known by the request's visit, or first a one-time code for a user with phones:
// SignInArea; its cards show the balances computed for their accounts), sign-out (ends it) and the
// analytics events (taken and dropped).
package stubservers.plugin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

final class CoreArea implements PluginServer.Area {
    @Override
    public void register(PluginServer server) {
        server.on("login", request -> {
            String userId = server.decrypt(request.param("user"));
            JsonObject user = server.users.has(userId) ? server.users.getAsJsonObject(userId) : null;
            if (user == null || !user.has("password") || !user.get("password").getAsString().equals(server.decrypt(request.param("password")))) {
                return PluginServer.answer("400", "", "The user ID or password you entered is incorrect.");
            }
            return user.has("phones") ? SignInArea.codeFirst(request, userId) : session(server, userId, request);
        });
        server.on("logout", request -> {
            if (request.token != null) server.sessions.remove(request.token);
            server.visits.remove(request.param("visit_id"));
            return PluginServer.answer("200", "", "SUCCESS");
        });
        server.on("tracking_events", request -> PluginServer.answer("200", "", "SUCCESS"));
    }

    /** A session for the user: its token, the user and cards (a user with several picks one first). */
    static JsonObject session(PluginServer server, String userId, PluginServer.Request request) {
        JsonObject user = server.users.getAsJsonObject(userId);
        JsonObject answer = PluginServer.answer("300", user.getAsJsonArray("cards").size() > 1 ? "accountSelect" : "account", "SUCCESS");
        answer.addProperty("gps_syf_profileid", server.signIn(userId));
        server.visits.put(request.param("visit_id"), userId);
        // The user's info names the last four digits of the card signed in with (the first, if the data names none).
        JsonObject info = user.getAsJsonObject("user_info").deepCopy();
        if (!info.has("last4")) info.add("last4", user.getAsJsonArray("cards").get(0).getAsJsonObject().get("last_4"));
        answer.add("user_info", info);
        answer.add("available_cards", withBalances(user, user.getAsJsonArray("cards")));
        return answer;
    }

    /** The cards, each with the current balance computed for its account (as the account home shows it). */
    static JsonArray withBalances(JsonObject user, JsonArray cards) {
        JsonArray shown = cards.deepCopy();
        for (JsonElement card : shown) {
            JsonObject account = user.getAsJsonObject("accounts").getAsJsonObject(card.getAsJsonObject().get("accountID").getAsString());
            if (account != null) card.getAsJsonObject().addProperty("current_balance", AccountArea.dollars(AccountArea.balance(account, LocalDate.now(), false)));
        }
        return shown;
    }
}
