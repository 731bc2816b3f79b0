// The plug-in server's apply requests. An application (credit_card_apply), a prequal's final
// application and a quick-screen acceptance are decided from the applicant's credit file and the
// rules of stubs/data/plugin/apply/ (approval with a credit line worked out from the income,
// referral, decline or fraud); a prequal (prequal_init) gets the offer its decision allows, or
// none. The carrier check of an express apply (pf_target_url, pf_auth_data) hands out and checks
// a verification code, and the last four of an SSN (pf_last_four_ssn) find the applicant's file.
// A data share token gives the applicant data the host shared (get_application_details), an
// acceptance id its quick-screen offer (get_quickscreen_offer).
package stubservers.plugin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class ApplyArea implements PluginServer.Area {
    final JsonObject rules;
    final JsonObject applicants;
    final AtomicInteger applications = new AtomicInteger(1000);
    /** Verification codes handed out by the carrier check. */
    final Set<String> carrierCodes = ConcurrentHashMap.newKeySet();
    /** Prequal offers by application id: the applicant, the SSN and the income they were made for. */
    final Map<String, JsonObject> prequals = new ConcurrentHashMap<>();

    ApplyArea() {
        try {
            rules = PluginServer.read(Paths.get("stubs/data/plugin/apply/rules.json"));
            applicants = PluginServer.read(Paths.get("stubs/data/plugin/apply/applicants.json"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void register(PluginServer server) {
        server.on("credit_card_apply", request -> {
            JsonObject applicant = request.params.getAsJsonObject("user_data");
            String ssn = server.decrypt(string(applicant, "ssn_itin"));
            JsonObject answer = apply(applicant, ssn, applicant.has("annual_net_income") ? applicant.get("annual_net_income").getAsLong() / 100 : 0);
            // The SDP data the host shared comes back with the application's transaction id.
            JsonObject sdp = request.params.has("sdp") ? request.params.getAsJsonObject("sdp").deepCopy() : new JsonObject();
            sdp.add("transaction_id", answer.get("transaction_id"));
            answer.add("sdp2", sdp);
            return answer;
        });
        server.on("get_application_details", request -> {
            JsonObject shared = applicants.getAsJsonObject("data_shares").getAsJsonObject(request.param("token"));
            if (shared == null) return PluginServer.answer("400", "", "The data share was not found.");
            JsonObject answer = PluginServer.answer("200", "", "SUCCESS");
            PluginServer.merge(answer, shared);
            return answer;
        });
        server.on("pf_target_url", request -> {
            String code = UUID.randomUUID().toString();
            carrierCodes.add(code);
            JsonObject answer = PluginServer.answer("200", "", "SUCCESS");
            // The carrier SDK's test route hands the code back as the verification.
            answer.addProperty("redirect_target_url", "https://auth.carrier.example/verify?testVfp=" + code);
            return answer;
        });
        server.on("pf_auth_data", request -> carrierCodes.remove(request.param("VFP"))
                ? PluginServer.answer("200", "payfoneEligibility", "SUCCESS")
                : PluginServer.answer("400", "", "The carrier could not verify this device."));
        server.on("pf_last_four_ssn", request -> {
            if (request.param("opt_out_prefill").equals("true")) return PluginServer.answer("200", "", "SUCCESS");
            for (Map.Entry<String, JsonElement> file : applicants.getAsJsonObject("credit_files").entrySet()) {
                if (!file.getKey().endsWith(request.param("last_four_ssn")) || request.param("last_four_ssn").length() != 4) continue;
                JsonObject person = file.getValue().getAsJsonObject();
                JsonObject info = new JsonObject();
                for (String key : new String[]{"first_name", "last_name", "address1", "city", "state"}) info.add(key, person.get(key));
                info.add("postal_code", person.get("zip"));
                info.add("phone_number", person.get("phone"));
                info.add("email_address", person.get("email"));
                info.addProperty("ssn", file.getKey());
                JsonObject answer = PluginServer.answer("200", "", "SUCCESS");
                answer.add("user_info", info);
                return answer;
            }
            return PluginServer.answer("400", "", "No match for these digits.");
        });
        server.on("prequal_init", request -> {
            JsonObject applicant = request.params.getAsJsonObject("user_data");
            String ssn = server.decrypt(string(applicant, "ssn_itin"));
            long income = applicant.has("annual_net_income") ? applicant.get("annual_net_income").getAsLong() : 0;
            JsonObject tier = decide(applicant, applicants.getAsJsonObject("credit_files").getAsJsonObject(ssn), income);
            String id = "P" + applications.incrementAndGet();
            String decision = tier.get("decision").getAsString();
            if (!decision.equals("approval")) {
                JsonObject answer = PluginServer.answer("300", decision.equals("fraud") ? "fraud" : "declined", "No offer");
                answer.addProperty("key_code", id);
                return answer;
            }
            JsonObject kept = new JsonObject();
            kept.add("user_data", applicant);
            kept.addProperty("ssn", ssn);
            kept.addProperty("income", income);
            prequals.put(id, kept);
            JsonObject offer = new JsonObject();
            offer.addProperty("apr", tier.get("apr").getAsString());
            offer.addProperty("creditLine", creditLine(tier, income) * 100);
            JsonObject answer = PluginServer.answer("200", "prequal_offer", "SUCCESS");
            answer.addProperty("key_code", id);
            answer.addProperty("product_type", tier.get("productType").getAsString());
            answer.add(tier.get("productType").getAsString().equals("DC") ? "dualCardOfferInfo" : "plccOfferInfo", offer);
            answer.add("first_name", applicant.get("first_name"));
            answer.add("last_name", applicant.get("last_name"));
            return answer;
        });
        server.on("prequal_final", request -> {
            JsonObject kept = prequals.remove(request.param("application_id"));
            if (kept == null) return PluginServer.answer("400", "", "No prequal offer for this application.");
            return apply(kept.getAsJsonObject("user_data"), kept.get("ssn").getAsString(), kept.get("income").getAsLong());
        });
        server.on("get_quickscreen_offer", request -> {
            JsonObject offer = applicants.getAsJsonObject("quickscreen_offers").getAsJsonObject(request.param("acceptance_id"));
            if (offer == null || !string(offer, "last_name").equalsIgnoreCase(request.param("last_name"))) {
                return PluginServer.answer("400", "", "No offer for this acceptance id.");
            }
            JsonObject answer = PluginServer.answer("200", "", "SUCCESS");
            PluginServer.merge(answer, offer);
            return answer;
        });
        server.on("post_quickscreen_acceptance", request -> {
            if (!applicants.getAsJsonObject("quickscreen_offers").has(request.param("acceptance_id"))) {
                return PluginServer.answer("400", "", "No offer for this acceptance id.");
            }
            JsonObject applicant = request.params.getAsJsonObject("user_data");
            String income = string(applicant, "annual_net_income");
            return apply(applicant, server.decrypt(string(applicant, "ssn_itin")), income.isEmpty() ? 0 : Long.parseLong(income));
        });
        server.on("track_firm_credit_offer", request -> PluginServer.answer("200", "", "SUCCESS"));
    }

    /** The decision on an application: its fields checked against the credit file of its SSN and the rules. */
    JsonObject apply(JsonObject applicant, String ssn, long income) {
        JsonObject file = applicants.getAsJsonObject("credit_files").getAsJsonObject(ssn);
        JsonObject tier = decide(applicant, file, income);
        String decision = tier.get("decision").getAsString();
        JsonObject answer = PluginServer.answer("200", decision, decision.toUpperCase());
        int number = applications.incrementAndGet();
        answer.addProperty("transaction_id", "T" + number);
        answer.addProperty("key_code", "K" + number);
        answer.addProperty("first_name", string(applicant, "first_name"));
        answer.addProperty("last_name", string(applicant, "last_name"));
        // The approval data the host's callback gets.
        answer.addProperty("reference_number", "K" + number);
        answer.addProperty("zip", string(applicant, "zip"));
        answer.addProperty("phone_number", string(applicant, "mobile_phone") + string(applicant, "phone"));
        answer.addProperty("last_4_ssn", ssn.length() < 4 ? ssn : ssn.substring(ssn.length() - 4));
        if (!decision.equals("approval")) return answer;
        long dollars = creditLine(tier, income);
        answer.addProperty("product_type", tier.get("productType").getAsString());
        answer.addProperty("credit_line", String.valueOf(dollars * 100));
        answer.addProperty("temp_credit_line", String.valueOf(dollars * tier.get("tempCreditLinePercent").getAsLong()));
        JsonObject card = new JsonObject();
        card.addProperty("account_number", String.format("60110000%08d", number));
        card.addProperty("cvv", String.format("%03d", number % 1000));
        card.addProperty("expiration_date", LocalDate.now().plusYears(3).format(DateTimeFormatter.BASIC_ISO_DATE));
        answer.add("temp_pass", card);
        return answer;
    }

    /** A tier's credit line in dollars: its share of the income, in hundreds, within its bounds. */
    static long creditLine(JsonObject tier, long income) {
        long dollars = income * tier.get("creditLinePercentOfIncome").getAsLong() / 100 / 100 * 100;
        return Math.max(tier.get("minCreditLine").getAsLong(), Math.min(tier.get("maxCreditLine").getAsLong(), dollars));
    }

    /** The rule tier an applicant falls in; a decision without a tier is one of the rules' names. */
    JsonObject decide(JsonObject applicant, JsonObject file, long income) {
        LocalDate born = LocalDate.parse(string(applicant, "dob"), DateTimeFormatter.BASIC_ISO_DATE);
        if (Period.between(born, LocalDate.now()).getYears() < rules.get("minimumAge").getAsInt()
                || income < rules.get("minimumIncome").getAsLong()) return outcome("declined");
        if (file == null) return outcome(rules.get("noCreditFile").getAsString());
        if (file.get("fraud_alert").getAsBoolean()) return outcome(rules.get("fraudAlert").getAsString());
        if (!string(file, "first_name").equalsIgnoreCase(string(applicant, "first_name"))
                || !string(file, "last_name").equalsIgnoreCase(string(applicant, "last_name"))
                || !string(file, "dob").equals(string(applicant, "dob"))) return outcome(rules.get("identityMismatch").getAsString());
        int score = file.get("score").getAsInt();
        for (JsonElement tier : rules.getAsJsonArray("tiers")) {
            if (score >= tier.getAsJsonObject().get("minScore").getAsInt()) return tier.getAsJsonObject();
        }
        return outcome("declined");
    }

    static JsonObject outcome(String decision) {
        JsonObject tier = new JsonObject();
        tier.addProperty("decision", decision);
        return tier;
    }

    static String string(JsonObject json, String key) {
        JsonElement value = json == null ? null : json.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
