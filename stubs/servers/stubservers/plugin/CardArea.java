// The plug-in server's card requests: the virtual card of the card hub and the digital card (shown
// after the user proves who they are: the card's security code and date of birth, or the SSN's
// last four and the zip code, of stubs/data/plugin/users/cardhub.json), freezing and unfreezing the
// card (unfreezing after the same check), reporting it lost or stolen (the new card then needs
// activation, which the account then allows), activating a new card with its security code, the
// credit limit increase, authorized users and adding the card to a wallet. What a request changes is
// kept on the user's account.
package stubservers.plugin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;

final class CardArea implements PluginServer.Area {
    static final int ACTIVATION_TRIES = 3;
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

        // Freezing and unfreezing: kept on the account (account_fetch's "frozen"); unfreezing needs the
        // identity check first, good for one unfreeze.
        server.on("credit_card_freeze", request -> frozen(request, true));
        server.on("credit_card_unfreeze_evaluate_risk", request -> verify(request));
        server.on("credit_card_unfreeze_eligibility", request -> {
            JsonObject user = request.user();
            if (user == null) return signedOut();
            if (!matches(server, request, user)) return PluginServer.answer("400", "", NOT_MATCHED);
            user.addProperty("unfreeze_verified", true);
            return PluginServer.answer("300", "credit_card_unfreeze", "SUCCESS");
        });
        server.on("credit_card_unfreeze", request -> {
            JsonObject user = request.user();
            if (user == null) return signedOut();
            if (user.remove("unfreeze_verified") == null) return PluginServer.answer("300", "cvv", "Verify your identity");
            return frozen(request, false);
        });

        // Lost or stolen: after the identity check the card is reported; a new card is sent, which
        // needs activation (account_fetch's "card_activation_required"). Transactions the user doesn't
        // recognize go to the fraud team (300), others to customer service (200).
        server.on("report_lost_stolen_evaluate_risk", request -> verify(request));
        server.on("report_lost_stolen_eligibility", request -> {
            JsonObject user = request.user();
            if (user == null) return signedOut();
            if (!matches(server, request, user)) return PluginServer.answer("400", "", NOT_MATCHED);
            user.addProperty("report_verified", true);
            return PluginServer.answer("300", "report_lost_stolen", "SUCCESS");
        });
        server.on("report_lost_stolen_execute", request -> {
            JsonObject account = AccountArea.account(request);
            if (account == null) return signedOut();
            if (request.user().remove("report_verified") == null) return PluginServer.answer("300", "cvv", "Verify your identity");
            account.addProperty("reported_status", request.param("status"));
            account.addProperty("card_activation_required", true);
            return Boolean.parseBoolean(request.param("fraudulent_transactions"))
                    ? PluginServer.answer("300", "fraud", "Your card has been reported")
                    : PluginServer.answer("200", "", "Your card has been reported");
        });

        // Whether the new card can be activated here: while the account's card needs activation.
        server.on("card_activation_allowed", request -> {
            JsonObject account = AccountArea.account(request);
            if (account == null) return signedOut();
            JsonObject card = new JsonObject();
            card.add("last_4", AccountArea.card(request.user()).get("last_4"));
            JsonArray cards = new JsonArray();
            cards.add(card);
            JsonObject answer = PluginServer.answer("200", "", "SUCCESS");
            answer.addProperty("allowed", account.has("card_activation_required") && account.get("card_activation_required").getAsBoolean());
            answer.add("cards", cards);
            answer.addProperty("income_required", false);
            return answer;
        });

        // Activation of a new card: its security code must match; three wrong codes end the tries.
        server.on("post_card_activation", request -> {
            JsonObject account = AccountArea.account(request);
            if (account == null) return signedOut();
            int failures = account.has("activation_failures") ? account.get("activation_failures").getAsInt() : 0;
            if (failures >= ACTIVATION_TRIES) return PluginServer.answer("422", "display", "Too many attempts");
            String cvv = request.user().getAsJsonObject("card_security").get("cvv").getAsString();
            if (!cvv.equals(server.decrypt(request.param("cvv")))) {
                account.addProperty("activation_failures", failures + 1);
                return failures + 1 >= ACTIVATION_TRIES ? PluginServer.answer("422", "display", "Too many attempts")
                        : PluginServer.answer("400", "embed", "The security code doesn't match your new card.");
            }
            account.addProperty("card_activation_required", false);
            account.remove("activation_failures");
            return PluginServer.answer("200", "", "SUCCESS");
        });

        // Credit limit increase: up to a fifth of the annual income; a lower offer that still adds
        // $50 is a partial approval, else a decline. An approved limit is kept on the account.
        server.on("request_credit_limit_increase", request -> {
            JsonObject account = AccountArea.account(request);
            if (account == null) return signedOut();
            if (account.has("cli_eligible") && !account.get("cli_eligible").getAsBoolean()) {
                return decision("ineligible", "Your account isn't eligible for an increase.", 0, account);
            }
            long limit = account.get("credit_limit").getAsLong();
            long requested = Long.parseLong(request.param("requested_limit"));
            long offer = Long.parseLong(request.param("current_income")) / 5;
            if (requested <= offer) return decision("approved", "SUCCESS", requested, account);
            if (offer >= limit + 5000) return decision("partial", "SUCCESS", offer, account);
            return decision("decline", "We can't approve an increase right now.", 0, account);
        });
    }

    /** A request that needs the identity check first: the card's security code and date of birth. */
    static JsonObject verify(PluginServer.Request request) {
        return request.user() == null ? signedOut() : PluginServer.answer("300", "cvv", "Verify your identity");
    }

    static JsonObject frozen(PluginServer.Request request, boolean frozen) {
        JsonObject account = AccountArea.account(request);
        if (account == null) return signedOut();
        account.addProperty("frozen", frozen);
        return PluginServer.answer("200", "", "SUCCESS");
    }

    /** The credit limit decision; an approved amount becomes the account's limit (in cents). */
    static JsonObject decision(String result, String message, long amount, JsonObject account) {
        if (amount > 0) account.addProperty("credit_limit", amount);
        JsonObject answer = PluginServer.answer("200", "", message);
        answer.addProperty("result", result);
        answer.addProperty("amount", amount);
        answer.addProperty("available_credit", account.get("credit_limit").getAsLong() - AccountArea.balance(account, LocalDate.now(), true));
        return answer;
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
            // A date of birth may come as yyyyMMdd (adding an authorized user).
            if (key.equals("dob") && value.matches("[0-9]{8}")) value = value.substring(4, 6) + "/" + value.substring(6) + "/" + value.substring(0, 4);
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
