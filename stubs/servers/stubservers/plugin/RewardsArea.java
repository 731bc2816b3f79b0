// The plug-in server's rewards, offers and credit score requests, from the user's "rewards" and
// "creditScore" entries of stubs/data/plugin/users/rewards.json. The balance and certificates follow
// the stored state (a certificate with a redeemed value is redeemed, one past its expiration date
// expired); a statement credit lowers the balance, a redemption preference and a credit score
// enrollment are kept. Offers are the user's "offers" promotions that have not ended, with their stores.
package stubservers.plugin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;

final class RewardsArea implements PluginServer.Area {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    private static final DateTimeFormatter OFFER_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");

    @Override
    public void register(PluginServer server) {
        server.on("rewards_balance_get", request -> {
            JsonObject rewards = rewards(request);
            if (rewards == null) return PluginServer.answer("404", "", "No rewards for this account.");
            JsonObject answer = PluginServer.answer("200", "", "SUCCESS");
            for (String key : rewards.keySet()) {
                if (!key.equals("certificates")) answer.add(key, rewards.get(key));
            }
            // The way to the next certificate follows the balance.
            int balance = rewards.get("current_balance").getAsInt();
            int threshold = rewards.get("certificate_threshold").getAsInt();
            answer.addProperty("amount_to_next_certificate", threshold - balance % threshold);
            answer.addProperty("percent_to_next_reward", balance % threshold * 100.0 / threshold);
            return answer;
        });
        server.on("rewards_certificates_get", request -> {
            JsonObject rewards = rewards(request);
            if (rewards == null) return PluginServer.answer("404", "", "No rewards for this account.");
            JsonArray redeemable = new JsonArray(), redeemed = new JsonArray(), expired = new JsonArray();
            int available = 0;
            for (JsonElement element : rewards.getAsJsonArray("certificates")) {
                JsonObject certificate = element.getAsJsonObject();
                if (certificate.has("redeemed_value")) {
                    redeemed.add(certificate);
                } else if (LocalDate.parse(certificate.get("expiration_date").getAsString(), DATE).isBefore(LocalDate.now())) {
                    expired.add(certificate);
                } else {
                    redeemable.add(certificate);
                    available += certificate.get("current_value").getAsInt();
                }
            }
            JsonObject answer = PluginServer.answer("200", "", "SUCCESS");
            answer.add("redeemable_certificates", redeemable);
            answer.add("redeemed_certificates", redeemed);
            answer.add("expired_certificates", expired);
            answer.addProperty("total_available_certificate_dollars", available);
            return answer;
        });
        server.on("rewards_redeem", request -> {
            JsonObject rewards = rewards(request);
            if (rewards == null) return PluginServer.answer("404", "", "No rewards for this account.");
            int amount = Integer.parseInt(request.param("rewards_amount"));
            synchronized (rewards) {
                int balance = rewards.get("current_balance").getAsInt();
                if (amount < 1 || amount > balance) {
                    return PluginServer.answer("400", "", "The amount must be between $0.01 and your rewards balance.");
                }
                rewards.addProperty("current_balance", balance - amount);
                rewards.addProperty("rewards_redeemed", rewards.get("rewards_redeemed").getAsInt() + amount);
            }
            return PluginServer.answer("200", "", "Your statement credit has been applied.");
        });
        server.on("rewards_redemption_preference", request -> {
            JsonObject rewards = rewards(request);
            if (rewards == null) return PluginServer.answer("404", "", "No rewards for this account.");
            boolean enroll = Boolean.parseBoolean(request.param("redeem_preference"));
            if (rewards.get("auto_redeem_enrolled").getAsBoolean() == enroll) {
                return PluginServer.answer("400", "", enroll ? "You are already enrolled in auto-redeem." : "You are not enrolled in auto-redeem.");
            }
            rewards.addProperty("auto_redeem_enrolled", enroll);
            return PluginServer.answer("200", "", enroll ? "You are enrolled in auto-redeem." : "Your auto-redeem enrollment is cancelled.");
        });
        server.on("promotions", request -> {
            JsonObject user = request.user();
            if (user == null || !user.has("offers")) return PluginServer.answer("404", "", "No offers for this account.");
            JsonObject offers = user.getAsJsonObject("offers");
            JsonArray current = new JsonArray();
            for (JsonElement element : offers.getAsJsonArray("promotions")) {
                String end = element.getAsJsonObject().get("end_date").getAsString();
                if (OffsetDateTime.parse(end, OFFER_DATE).isAfter(OffsetDateTime.now())) current.add(element);
            }
            JsonObject answer = PluginServer.answer("200", "", "SUCCESS");
            answer.add("promotions", current);
            answer.add("stores", offers.get("stores"));
            return answer;
        });
        registerCreditScore(server);
    }

    private static void registerCreditScore(PluginServer server) {
        server.on("credit_health_get", request -> {
            JsonObject user = request.user();
            if (user == null || !user.has("creditScore")) return PluginServer.answer("404", "", "No credit score for this account.");
            JsonObject creditScore = user.getAsJsonObject("creditScore");
            JsonObject answer = PluginServer.answer("200", "", "SUCCESS");
            boolean enrolled = creditScore.get("enrolled").getAsBoolean();
            answer.addProperty("enrolled", enrolled);
            if (enrolled) {
                answer.add("transaction_id", creditScore.get("transaction_id"));
                answer.add("score", creditScore.get("score"));
            }
            return answer;
        });
        server.on("credit_health_enrollment", request -> {
            JsonObject user = request.user();
            if (user == null || !user.has("creditScore")) return PluginServer.answer("404", "", "No credit score for this account.");
            user.getAsJsonObject("creditScore").addProperty("enrolled", Boolean.parseBoolean(request.param("enrolled")));
            return PluginServer.answer("200", "", "SUCCESS");
        });
    }

    private static JsonObject rewards(PluginServer.Request request) {
        JsonObject user = request.user();
        return user == null || !user.has("rewards") ? null : user.getAsJsonObject("rewards");
    }
}
