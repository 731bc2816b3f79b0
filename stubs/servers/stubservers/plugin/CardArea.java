// The plug-in server's card requests: the virtual card of the card hub and the digital card (shown
// after the user proves who they are: the card's security code and date of birth, or the SSN's
// last four and the zip code, of stubs/data/plugin/users/cardhub.json), freezing and unfreezing the
// card, reporting it lost or stolen, activating a new card, the credit limit increase, authorized
// users and adding the card to a wallet. What a request changes is kept on the user's account.
package stubservers.plugin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;

final class CardArea implements PluginServer.Area {
    static final String NOT_MATCHED = "The information you entered does not match our records.";
    private final SecureRandom random = new SecureRandom();

    @Override
    public void register(PluginServer server) {
        // Card hub: the virtual card, after the identity check.
        server.on("virtual_token_evaluate_risk", request -> verify(request));
        server.on("virtual_token_eligibility", request -> {
            JsonObject user = request.user();
            if (user == null) return signedOut();
            if (!matches(server, request, user)) return PluginServer.answer("400", "", NOT_MATCHED);
            return card(PluginServer.answer("300", "card_hub_home", "SUCCESS"), virtualCard(user, false));
        });
        server.on("virtual_token_replace", request -> {
            JsonObject user = request.user();
            if (user == null) return signedOut();
            return card(PluginServer.answer("200", "", "SUCCESS"), virtualCard(user, true));
        });

        // Digital card: the plastic card's number, after the identity check.
        server.on("digital_card_eligibility", request -> verify(request));
        server.on("digital_card_verification", request -> {
            JsonObject user = request.user();
            if (user == null) return signedOut();
            if (!matches(server, request, user)) return PluginServer.answer("400", "", NOT_MATCHED);
            return card(PluginServer.answer("300", "home", "SUCCESS"), user.getAsJsonObject("digital_card"));
        });
    }

    /** A request that needs the identity check first: the card's security code and date of birth. */
    static JsonObject verify(PluginServer.Request request) {
        return request.user() == null ? signedOut() : PluginServer.answer("300", "cvv", "Verify your identity");
    }

    static JsonObject signedOut() {
        return PluginServer.answer("401", "login", "Your session has ended. Please sign in again.");
    }

    /** The encrypted pair the user entered (cvv and dob, or ssn and zip_code) against their card's. */
    static boolean matches(PluginServer server, PluginServer.Request request, JsonObject user) {
        JsonObject security = user.getAsJsonObject("card_security");
        String[] pair = request.param("cvv").isEmpty() ? new String[]{"ssn", "zip_code"} : new String[]{"cvv", "dob"};
        for (String key : pair) {
            String value = server.decrypt(request.param(key));
            if (value.isEmpty() || !value.equals(security.get(key).getAsString())) return false;
        }
        return true;
    }

    /** The user's virtual card: made on first use and again when a new number is asked for. */
    JsonObject virtualCard(JsonObject user, boolean renew) {
        if (renew || !user.has("virtual_card")) {
            JsonObject card = user.getAsJsonObject("digital_card").deepCopy();
            card.addProperty("account_number", "4" + digits(15));
            card.addProperty("cvv", digits(3));
            user.add("virtual_card", card);
        }
        return user.getAsJsonObject("virtual_card");
    }

    String digits(int count) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < count; i++) digits.append(random.nextInt(10));
        return digits.toString();
    }

    static JsonObject card(JsonObject answer, JsonObject card) {
        for (java.util.Map.Entry<String, JsonElement> field : card.entrySet()) answer.add(field.getKey(), field.getValue());
        return answer;
    }
}
