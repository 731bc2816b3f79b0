// The plug-in server's sign-in requests besides the password check (CoreArea): a sign-in that needs a
// one-time code (a user with phones on file: the code is printed and kept in SENT, as the phone would show
// it), the pick of one card of several, registering a card (card number and zip, then a one-time code, or
// the card's security code when no phone is on file, then a user id and password), looking up a user id
// (card number and zip) and resetting a password (user id and zip, then the code or security code, as
// for registering, then the new password).
// A flow's steps are tied to the device that sends them.
package stubservers.plugin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SignInArea implements PluginServer.Area {
    /** The one-time codes sent, each "code to phone", oldest first. */
    public static final List<String> SENT = new CopyOnWriteArrayList<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    /** A device's flow under way: whose it is, the code sent, whether its security code was checked. */
    private static final Map<String, Step> STEPS = new ConcurrentHashMap<>();
    private static PluginServer server;

    private static final class Step {
        final String userId;
        String code;
        boolean verified;

        Step(String userId) {
            this.userId = userId;
        }
    }

    /** The user's card is verified next: by a one-time code when a phone is on file, else by its security code. */
    private static JsonObject verifyFirst(PluginServer.Request request, String userId) {
        if (server.users.getAsJsonObject(userId).has("phones")) return codeFirst(request, userId);
        STEPS.put(request.param("device_id"), new Step(userId));
        return PluginServer.answer("300", "cvv", "SUCCESS");
    }

    /** A sign-in whose password was right, or a card to verify, for a user with phones: a code is sent first. */
    static JsonObject codeFirst(PluginServer.Request request, String userId) {
        STEPS.put(request.param("device_id"), new Step(userId));
        JsonObject answer = PluginServer.answer("300", "delivery", "SUCCESS");
        answer.add("phone_options", server.users.getAsJsonObject(userId).get("phones"));
        JsonArray methods = new JsonArray();
        methods.add(option("sms", "Text message"));
        methods.add(option("voice", "Phone call"));
        answer.add("delivery_methods", methods);
        return answer;
    }

    @Override
    public void register(PluginServer server) {
        SignInArea.server = server;
        for (String flow : new String[] {"login", "user_registration", "password_reset"}) {
            server.on(flow + "_otp_request", SignInArea::sendCode);
            server.on(flow + "_otp_submit", request -> checkCode(request, flow));
        }

        server.on("multi_account_select", request -> {
            JsonObject user = request.user();
            if (user == null) return PluginServer.answer("400", "login", "Please sign in again.");
            for (JsonElement card : user.getAsJsonArray("cards")) {
                if (card.getAsJsonObject().get("index").getAsString().equals(request.param("selected_account"))) {
                    JsonObject answer = PluginServer.answer("300", "account", "SUCCESS");
                    answer.addProperty("gps_syf_profileid", request.token);
                    answer.add("user_info", user.get("user_info"));
                    JsonArray cards = new JsonArray();
                    cards.add(card);
                    answer.add("available_cards", CoreArea.withBalances(user, cards));
                    // the picked card goes first: the account requests serve the user's first card
                    JsonArray ordered = cards.deepCopy();
                    for (JsonElement other : user.getAsJsonArray("cards")) if (!other.equals(card)) ordered.add(other);
                    user.add("cards", ordered);
                    return answer;
                }
            }
            return PluginServer.answer("400", "", "That card is not on your profile.");
        });

        server.on("user_registration_eligibility", request -> {
            String holder = cardHolder(request);
            if (holder == null) return PluginServer.answer("400", "", "We could not verify this card.");
            if (server.users.getAsJsonObject(holder).has("password")) {
                return PluginServer.answer("400", "", "This card is already registered.");
            }
            return verifyFirst(request, holder);
        });
        server.on("user_registration_verification", request -> verify(request, "registration_create"));
        server.on("user_registration_create", request -> {
            Step step = STEPS.get(request.param("device_id"));
            if (step == null || !step.verified) return PluginServer.answer("400", "", "Please verify your card first.");
            String userId = server.decrypt(request.param("user_id"));
            if (server.users.has(userId)) return PluginServer.answer("400", "", "That user ID is taken. Please choose another.");
            JsonObject user = server.users.remove(step.userId).getAsJsonObject();
            user.addProperty("password", server.decrypt(request.param("password")));
            user.addProperty("email", server.decrypt(request.param("email")));
            server.users.add(userId, user);
            STEPS.remove(request.param("device_id"));
            JsonObject answer = PluginServer.answer("300", "login", "SUCCESS");
            answer.addProperty("user_id", userId);
            return answer;
        });

        server.on("lookup_userid_eligibility", request -> {
            String holder = cardHolder(request);
            if (holder == null || !server.users.getAsJsonObject(holder).has("password")) {
                return PluginServer.answer("400", "", "We could not find a user ID for this card.");
            }
            JsonObject answer = PluginServer.answer("300", "login", "SUCCESS");
            answer.addProperty("user_id", holder);
            return answer;
        });

        server.on("password_reset_eligibility", request -> {
            String userId = server.decrypt(request.param("user_id"));
            JsonObject user = server.users.has(userId) ? server.users.getAsJsonObject(userId) : null;
            if (user == null || !user.has("password") || !user.has("zip")
                    || !user.get("zip").getAsString().equals(server.decrypt(request.param("zip_code")))) {
                return PluginServer.answer("400", "", "We could not verify your user ID and zip code.");
            }
            return verifyFirst(request, userId);
        });
        server.on("password_reset_verification", request -> verify(request, "updatePassword"));
        server.on("password_reset_update", request -> {
            Step step = STEPS.get(request.param("device_id"));
            if (step == null || !step.verified || !step.userId.equals(server.decrypt(request.param("user_id")))) {
                return PluginServer.answer("400", "", "Please verify your card first.");
            }
            server.users.getAsJsonObject(step.userId).addProperty("password", server.decrypt(request.param("password")));
            STEPS.remove(request.param("device_id"));
            return PluginServer.answer("300", "login", "SUCCESS");
        });
    }

    /** Sends the device's flow under way a new code, to the phone and by the means it picked. */
    private static JsonObject sendCode(PluginServer.Request request) {
        Step step = STEPS.get(request.param("device_id"));
        if (step == null) return PluginServer.answer("400", "login", "Please start again.");
        String phone = null;
        for (JsonElement option : server.users.getAsJsonObject(step.userId).getAsJsonArray("phones")) {
            if (option.getAsJsonObject().get("id").getAsString().equals(request.param("phone_number"))) {
                phone = option.getAsJsonObject().get("label").getAsString();
            }
        }
        String mode = request.param("delivery_mode");
        if (phone == null || !(mode.equals("sms") || mode.equals("voice"))) {
            return PluginServer.answer("400", "", "Choose a phone number and how to get the code.");
        }
        step.code = String.format("%04d", RANDOM.nextInt(10000));
        SENT.add(step.code + " to " + phone);
        System.out.println("plug-in server: one-time code " + step.code + " sent by " + mode + " to " + phone);
        JsonObject answer = PluginServer.answer("200", "", "SUCCESS");
        answer.addProperty("otp_request_retries_allowed", true);
        return answer;
    }

    /** The code sent for the device's flow: right, a sign-in gets its session and the other flows go on. */
    private static JsonObject checkCode(PluginServer.Request request, String flow) {
        Step step = STEPS.get(request.param("device_id"));
        if (step == null || step.code == null) return PluginServer.answer("400", "login", "Please start again.");
        if (!step.code.equals(server.decrypt(request.param("code")))) {
            return PluginServer.answer("400", "", "The code you entered is incorrect.");
        }
        step.code = null;
        if (flow.equals("login")) {
            STEPS.remove(request.param("device_id"));
            return CoreArea.session(server, step.userId, request);
        }
        step.verified = true;
        return PluginServer.answer("300", flow.equals("password_reset") ? "updatePassword" : "registration_create", "SUCCESS");
    }

    /** The key of the users entry whose card has this number and zip code, or null. */
    private static String cardHolder(PluginServer.Request request) {
        String number = server.decrypt(request.param("account_number"));
        String zip = server.decrypt(request.param("zip_code"));
        for (Map.Entry<String, JsonElement> entry : server.users.entrySet()) {
            JsonObject user = entry.getValue().getAsJsonObject();
            if (user.has("card_number") && user.get("card_number").getAsString().equals(number)
                    && user.get("zip").getAsString().equals(zip)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** The card's security code for the device's flow under way; right, the flow goes on to next. */
    private static JsonObject verify(PluginServer.Request request, String next) {
        Step step = STEPS.get(request.param("device_id"));
        if (step == null) return PluginServer.answer("400", "", "Please start again.");
        if (!server.users.getAsJsonObject(step.userId).get("cvv").getAsString().equals(server.decrypt(request.param("validation_code")))) {
            return PluginServer.answer("400", "", "The security code you entered is incorrect.");
        }
        step.verified = true;
        return PluginServer.answer("300", next, "SUCCESS");
    }

    private static JsonObject option(String id, String label) {
        JsonObject option = new JsonObject();
        option.addProperty("id", id);
        option.addProperty("label", label);
        return option;
    }
}
