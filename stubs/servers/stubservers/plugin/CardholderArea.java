// The plug-in server's authorized users and wallets: the account's authorized users (up to
// AUTHORIZED_USERS), adding one after the identity check of CardArea (the card's security code and
// date of birth, or the SSN's last four and the zip code); the card's wallet details after the same
// check, and the issuer's pass for the wallet the device names (its card's last four). A frozen card
// goes in no wallet. What a request changes is kept on the user.
package stubservers.plugin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.Base64;

final class CardholderArea implements PluginServer.Area {
    static final int AUTHORIZED_USERS = 4;
    private final SecureRandom random = new SecureRandom();

    @Override
    public void register(PluginServer server) {
        server.on("auth_user_get", request -> {
            JsonObject user = request.user();
            if (user == null) return CardArea.signedOut();
            JsonObject answer = PluginServer.answer("200", "", "SUCCESS");
            answer.add("authorized_users", authorizedUsers(user));
            answer.addProperty("remaining_allowed", AUTHORIZED_USERS - authorizedUsers(user).size());
            answer.add("eligible_users", new JsonArray());
            return answer;
        });
        server.on("edit_auth_user_evaluate_risk", request -> CardArea.verify(request));
        server.on("edit_auth_user_eligibility", request -> verified(server, request, "auth_user_verified", "edit_auth_user"));
        server.on("edit_auth_user", request -> {
            JsonObject user = request.user();
            if (user == null) return CardArea.signedOut();
            if (!user.has("auth_user_verified")) return PluginServer.answer("300", "cvv", "Verify your identity");
            if (request.param("first_name").isEmpty() || request.param("last_name").isEmpty()
                    || !request.param("date_of_birth").matches("[0-9]{8}")) {
                return PluginServer.answer("400", "", "Enter the authorized user's name and date of birth.");
            }
            if (authorizedUsers(user).size() >= AUTHORIZED_USERS) {
                return PluginServer.answer("400", "", "You've reached the maximum number of authorized users.");
            }
            JsonObject added = new JsonObject();
            for (String key : new String[]{"first_name", "last_name", "date_of_birth"}) added.addProperty(key, request.param(key));
            authorizedUsers(user).add(added);
            user.remove("auth_user_verified");
            return PluginServer.answer("200", "", "SUCCESS");
        });

        server.on("wallets_evaluate_risk", request -> CardArea.verify(request));
        server.on("wallets_eligibility", request -> verified(server, request, "wallet_verified", "wallet_provision"));
        server.on("wallet_account_info", request -> {
            JsonObject user = request.user();
            if (user == null) return CardArea.signedOut();
            if (!user.has("wallet_verified")) return PluginServer.answer("300", "cvv", "Verify your identity");
            JsonObject card = user.getAsJsonObject("digital_card");
            JsonObject answer = PluginServer.answer("200", "", "SUCCESS");
            StringBuilder id = new StringBuilder();
            for (int i = 0; i < 12; i++) id.append(random.nextInt(10));
            answer.addProperty("transaction_id", id.toString());
            for (String key : new String[]{"first_name", "last_name", "last_4_acct_no"}) answer.add(key, card.get(key));
            answer.addProperty("network_type", "VISA");
            return answer;
        });
        server.on("get_wallets_idi_pass", request -> {
            JsonObject user = request.user();
            JsonObject account = AccountArea.account(request);
            if (account == null) return CardArea.signedOut();
            if (!user.has("wallet_verified")) return PluginServer.answer("300", "cvv", "Verify your identity");
            if (account.has("frozen") && account.get("frozen").getAsBoolean()) {
                return PluginServer.answer("400", "", "A frozen card can't be added to a wallet.");
            }
            JsonObject wallet = JsonParser.parseString(request.param("issuer_app_pass")).getAsJsonObject();
            JsonObject card = user.getAsJsonObject("digital_card");
            if (!card.get("last_4_acct_no").getAsString().equals(wallet.get("last_4").getAsString())) {
                return PluginServer.answer("400", "", "The wallet asked for another card.");
            }
            JsonObject answer = PluginServer.answer("200", "", "SUCCESS");
            answer.addProperty("idi_pass", Base64.getEncoder().encodeToString(
                    (card.get("account_number").getAsString() + "|" + wallet.get("wallet_id").getAsString()).getBytes()));
            return answer;
        });
    }

    /** The identity check's answer: a match marks the user verified for the next step. */
    static JsonObject verified(PluginServer server, PluginServer.Request request, String mark, String next) {
        JsonObject user = request.user();
        if (user == null) return CardArea.signedOut();
        if (!CardArea.matches(server, request, user)) return PluginServer.answer("400", "", CardArea.NOT_MATCHED);
        user.addProperty(mark, true);
        JsonObject answer = PluginServer.answer("300", next, "SUCCESS");
        JsonArray sections = new JsonArray();
        sections.add(next);
        answer.add("allowed_sections", sections);
        return answer;
    }

    static JsonArray authorizedUsers(JsonObject user) {
        if (!user.has("authorized_users")) user.add("authorized_users", new JsonArray());
        return user.getAsJsonArray("authorized_users");
    }
}
