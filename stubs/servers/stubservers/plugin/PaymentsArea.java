// The plug-in server's payments, bank accounts, autopay and paperless statements requests, for the
// signed-in user's account (AccountArea): the amounts and due date come from the account; banks,
// autopay and statement delivery are the user's "payments" (stubs/data/plugin/users/payments.json; a user
// without them has no bank account, no autopay and paper statements; a delivery left can be chosen again);
// a payment made is kept in the account's transactions (its activity), where a cancel finds it.
package stubservers.plugin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;

final class PaymentsArea implements PluginServer.Area {
    /** The payments of a user the data gives none: no bank accounts, no autopay, paper statements. */
    static final String NEW_PAYMENTS = "{\"banks\": [], \"autopay_eligible\": true, \"statement_delivery\": \"PAPER\","
            + " \"statement_deliveries\": [\"ELECTRONIC\", \"ELECTRONIC_AND_PAPER\"]}";
    private final AtomicInteger numbers = new AtomicInteger(1000);

    @Override
    public void register(PluginServer server) {
        server.on("payment_options", request -> withPayments(request, (account, payments) -> {
            LocalDate closed = AccountArea.closing(account, 0);
            JsonArray options = new JsonArray();
            options.add(option("minimum_payment_due", "Minimum payment due", AccountArea.minimumDue(account, closed)));
            options.add(option("statement_balance", "Statement balance", AccountArea.balance(account, closed, false)));
            options.add(option("current_balance", "Current balance", AccountArea.balance(account, LocalDate.now(), false)));
            options.add(option("other_amount", "Other amount", 0));
            JsonArray banks = payments.getAsJsonArray("banks");
            // Without a bank account the plug-in asks for one first.
            JsonObject answer = banks.size() == 0 ? PluginServer.answer("300", "addBank", "Add a bank account to make a payment.")
                    : PluginServer.answer("200", "", "SUCCESS");
            answer.add("payment_options", options);
            answer.add("available_banks", banks);
            answer.addProperty("payment_due_date", closed.plusDays(AccountArea.DAYS_TO_PAY).format(AccountArea.DATE));
            return answer;
        }));
        server.on("make_payment", request -> withPayments(request, (account, payments) -> {
            JsonObject bank = bank(payments, request.param("bank_accountID"));
            int amount = request.params.has("amount") ? request.params.get("amount").getAsInt() : 0;
            LocalDate date = paymentDate(request);
            if (bank == null) return PluginServer.answer("400", "", "Select a bank account to pay from.");
            if (amount <= 0) return PluginServer.answer("400", "", "Enter a payment amount.");
            if (amount > AccountArea.balance(account, LocalDate.now(), false)) {
                return PluginServer.answer("400", "", "The payment amount is more than your current balance.");
            }
            if (date == null || date.isBefore(LocalDate.now())) return PluginServer.answer("400", "", "Choose a payment date from today on.");
            if ("closed".equals(string(bank, "status"))) {
                return PluginServer.answer("500", "", "We could not process a payment from this bank account.");
            }
            String number = "P" + numbers.incrementAndGet();
            JsonObject payment = new JsonObject();
            payment.addProperty("payment_id", number);
            payment.addProperty("type", "PAYMENT");
            payment.addProperty("status", date.isEqual(LocalDate.now()) ? "PENDING" : "SCHEDULED");
            payment.addProperty("days_ago", -ChronoUnit.DAYS.between(LocalDate.now(), date));
            payment.addProperty("scheduled_date", date.format(AccountArea.DATE));
            payment.addProperty("description", "Payment - Thank you");
            payment.addProperty("amount", amount);
            payment.addProperty("bank_id", string(bank, "bank_id"));
            payment.addProperty("reference_number", number);
            account.getAsJsonArray("transactions").add(payment);
            JsonObject answer = PluginServer.answer("200", "", "SUCCESS");
            answer.addProperty("confirmation_number", number);
            return answer;
        }));
        server.on("cancel_payment", request -> withPayments(request, (account, payments) -> {
            for (JsonElement item : account.getAsJsonArray("transactions")) {
                JsonObject payment = item.getAsJsonObject();
                if (!request.param("reference_id").equals(string(payment, "payment_id"))) continue;
                String status = string(payment, "status");
                if (!"PENDING".equals(status) && !"SCHEDULED".equals(status)) {
                    return PluginServer.answer("400", "", "This payment can no longer be cancelled.");
                }
                payment.addProperty("status", "CANCELED");
                return PluginServer.answer("200", "", "SUCCESS");
            }
            return PluginServer.answer("400", "", "We could not find that payment.");
        }));
        server.on("get_bank_accounts", request -> withPayments(request, (account, payments) -> {
            JsonObject answer = PluginServer.answer("200", "", "SUCCESS");
            answer.add("current_bank_accounts", payments.getAsJsonArray("banks"));
            return answer;
        }));
        server.on("add_bank_account", request -> withPayments(request, (account, payments) -> {
            String routing = request.param("bank_routing_number");
            String number = request.param("bank_account_number");
            if (!routing.matches("\\d{9}")) return PluginServer.answer("400", "", "Enter the bank's 9-digit routing number.");
            if (!number.matches("\\d{4,17}")) return PluginServer.answer("400", "", "Enter an account number of 4 to 17 digits.");
            JsonArray banks = payments.getAsJsonArray("banks");
            for (JsonElement item : banks) {
                JsonObject bank = item.getAsJsonObject();
                if (routing.equals(string(bank, "routing_number")) && number.equals(string(bank, "account_number"))) {
                    return PluginServer.answer("400", "", "This bank account is already on file.");
                }
            }
            JsonObject bank = new JsonObject();
            bank.addProperty("bank_id", "B" + numbers.incrementAndGet());
            bank.addProperty("bank", "S".equals(request.param("account_type_id")) ? "Savings" : "Checking");
            bank.addProperty("bank_account_type", request.param("account_type_id"));
            bank.addProperty("account_number", number);
            bank.addProperty("routing_number", routing);
            bank.addProperty("account_nickname", request.param("account_nickname"));
            banks.add(bank);
            JsonObject answer = PluginServer.answer("200", "", "SUCCESS");
            answer.addProperty("bank_id", string(bank, "bank_id"));
            return answer;
        }));
        server.on("delete_bank_account", request -> withPayments(request, (account, payments) -> {
            JsonObject bank = bank(payments, request.param("bank_id"));
            if (bank == null) return PluginServer.answer("400", "", "We could not find that bank account.");
            payments.getAsJsonArray("banks").remove(bank);
            return PluginServer.answer("200", "", "SUCCESS");
        }));
        server.on("autopay_eligibility", request -> withPayments(request, (account, payments) -> {
            JsonObject answer = PluginServer.answer("200", "", "SUCCESS");
            answer.addProperty("enrollment_eligible", payments.get("autopay_eligible").getAsBoolean());
            answer.addProperty("eligible_to_modify", payments.get("autopay_eligible").getAsBoolean());
            answer.addProperty("effective_due_date", dueDate(account).format(AccountArea.DATE));
            return answer;
        }));
        server.on("autopay_get", request -> withPayments(request, (account, payments) -> {
            JsonObject answer = PluginServer.answer("200", "", "SUCCESS");
            JsonObject autopay = payments.getAsJsonObject("autopay");
            answer.addProperty("enrollment", autopay != null);
            if (autopay != null) {
                autopay.entrySet().forEach(entry -> answer.add(entry.getKey(), entry.getValue()));
                answer.addProperty("next_due_date", dueDate(account).format(AccountArea.DATE));
            }
            return answer;
        }));
        server.on("autopay_set", request -> withPayments(request, (account, payments) -> {
            if (!Boolean.parseBoolean(request.param("enrollment"))) {
                if (!payments.has("autopay")) return PluginServer.answer("400", "", "Autopay is not set up.");
                payments.remove("autopay");
                return PluginServer.answer("200", "", "SUCCESS");
            }
            String option = request.param("payment_option");
            if (!payments.get("autopay_eligible").getAsBoolean()) {
                return PluginServer.answer("400", "", "This account can't be enrolled in autopay.");
            }
            if (!option.matches("MINIMUM_PAYMENT_DUE|STATEMENT_BALANCE|OTHER_AMOUNT")) {
                return PluginServer.answer("400", "", "Choose an autopay amount.");
            }
            int amount = request.params.has("payment_amount") ? request.params.get("payment_amount").getAsInt() : 0;
            if ("OTHER_AMOUNT".equals(option) && amount <= 0) return PluginServer.answer("400", "", "Enter an autopay amount.");
            JsonObject bank = bank(payments, request.param("bank_id"));
            if (bank == null) return PluginServer.answer("400", "", "Select a bank account to pay from.");
            JsonObject autopay = new JsonObject();
            autopay.addProperty("payment_option", option);
            autopay.addProperty("payment_amount", "OTHER_AMOUNT".equals(option) ? amount : 0);
            autopay.addProperty("bank_id", string(bank, "bank_id"));
            autopay.addProperty("bank_name", string(bank, "bank"));
            autopay.addProperty("bank_nickname", string(bank, "account_nickname"));
            autopay.addProperty("bank_account_type", string(bank, "bank_account_type"));
            autopay.addProperty("bank_account_number", string(bank, "account_number"));
            autopay.addProperty("bank_routing_number", string(bank, "routing_number"));
            payments.add("autopay", autopay);
            return PluginServer.answer("200", "", "SUCCESS");
        }));
        server.on("ebills_enrollment_get", request -> withPayments(request, (account, payments) -> {
            JsonObject answer = PluginServer.answer("200", "", "SUCCESS");
            answer.addProperty("enrollment_type", payments.get("statement_delivery").getAsString());
            answer.add("available_enrollment_types", payments.get("statement_deliveries"));
            return answer;
        }));
        server.on("ebills_enrollment_set", request -> withPayments(request, (account, payments) -> {
            String type = request.param("enrollment_type");
            if (!payments.getAsJsonArray("statement_deliveries").contains(new JsonPrimitive(type))) {
                return PluginServer.answer("422", "", "This statement delivery is not available for your account.");
            }
            // The delivery left becomes one the user can switch back to.
            payments.getAsJsonArray("statement_deliveries").remove(new JsonPrimitive(type));
            payments.getAsJsonArray("statement_deliveries").add(payments.get("statement_delivery"));
            payments.addProperty("statement_delivery", type);
            return PluginServer.answer("200", "", "SUCCESS");
        }));
    }

    /** Answers a request of the signed-in user, with their account and payments data; without a session it is refused. */
    private static JsonObject withPayments(PluginServer.Request request, BiFunction<JsonObject, JsonObject, JsonObject> handler) {
        JsonObject account = AccountArea.account(request);
        if (account == null) return PluginServer.answer("401", "login", "Your session has ended. Please sign in again.");
        synchronized (account) {
            if (!request.user().has("payments")) request.user().add("payments", JsonParser.parseString(NEW_PAYMENTS));
            return handler.apply(account, request.user().getAsJsonObject("payments"));
        }
    }

    private static JsonObject option(String id, String description, long cents) {
        JsonObject option = new JsonObject();
        option.addProperty("id", id);
        option.addProperty("description", description);
        option.addProperty("value", cents);
        return option;
    }

    /** The next payment due date: the last statement's, or the next one's once it has passed. */
    private static LocalDate dueDate(JsonObject account) {
        LocalDate due = AccountArea.closing(account, 0).plusDays(AccountArea.DAYS_TO_PAY);
        return due.isBefore(LocalDate.now()) ? due.plusMonths(1) : due;
    }

    private static LocalDate paymentDate(PluginServer.Request request) {
        try {
            return LocalDate.parse(request.param("payment_month") + "/" + request.param("payment_date") + "/"
                    + request.param("payment_year"), AccountArea.DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static JsonObject bank(JsonObject payments, String bankId) {
        for (JsonElement item : payments.getAsJsonArray("banks")) {
            if (bankId.equalsIgnoreCase(string(item.getAsJsonObject(), "bank_id"))) return item.getAsJsonObject();
        }
        return null;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
