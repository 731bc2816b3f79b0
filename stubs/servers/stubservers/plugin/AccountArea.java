// The plug-in server's account requests: the signed-in user's account (account_fetch), its balances,
// minimum due and due date computed from the stored account (stubs/data/plugin/users/account.json:
// credit limit, days since the last statement closed, transactions dated in days before today);
// the snapshot of each of the user's accounts (fetch_snapshot); its statement cycles (statement_dates),
// a cycle's statement as a PDF (statement_pdf) and its activity (card_activity), newest first, page
// by page, all or one billing cycle's; a JWT for the account's partner (jwt_encode: HS256, signed
// with a key the stand-in makes at its start, naming the subject asked for and the signed-in user).
package stubservers.plugin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

final class AccountArea implements PluginServer.Area {
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    /** Days from a statement's closing to its payment due date. */
    static final int DAYS_TO_PAY = 25;
    /** Statement cycles listed, and transactions a page of activity holds. */
    static final int CYCLES = 6, PAGE = 5;
    /** The key the partner JWTs are signed with. */
    static final byte[] JWT_KEY = java.util.UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);

    static String base64Url(byte[] bytes) {
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    @Override
    public void register(PluginServer server) {
        server.on("account_fetch", request -> {
            JsonObject account = account(request);
            if (account == null) return PluginServer.answer("401", "login", "Your session has ended. Please sign in again.");
            JsonObject answer = PluginServer.answer("200", "", "SUCCESS");
            for (String key : new String[]{"accountID", "account_type", "card_product_type", "card_art_label", "partner_id", "frozen", "card_activation_required"}) {
                if (account.has(key)) answer.add(key, account.get(key));
            }
            // An account may ask for a credit limit increase unless the data says otherwise (CardArea).
            answer.addProperty("cli_eligible", !account.has("cli_eligible") || account.get("cli_eligible").getAsBoolean());
            JsonObject info = request.user().getAsJsonObject("user_info");
            answer.add("first_name", info.get("first_name"));
            answer.add("last_name", info.get("last_name"));
            answer.add("account_last_4", card(request.user()).get("last_4"));

            LocalDate due = closing(account, 0).plusDays(DAYS_TO_PAY);
            answer.add("account_amounts", amounts(account));
            answer.addProperty("past_due", minimumDue(account, closing(account, 0)) > 0 && LocalDate.now().isAfter(due));
            return answer;
        });
        server.on("jwt_encode", request -> {
            if (request.user() == null) return PluginServer.answer("401", "login", "Your session has ended. Please sign in again.");
            String subject = request.params.getAsJsonObject("data").get("subject").getAsString();
            JsonObject claims = new JsonObject();
            claims.addProperty("sub", subject);
            claims.addProperty("user_id", request.userId());
            claims.addProperty("iat", java.time.Instant.now().getEpochSecond());
            String signed = base64Url("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "." + base64Url(claims.toString().getBytes(StandardCharsets.UTF_8));
            JsonObject answer = PluginServer.answer("200", "", "SUCCESS");
            answer.addProperty("partner_id", subject);
            try {
                javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
                mac.init(new javax.crypto.spec.SecretKeySpec(JWT_KEY, "HmacSHA256"));
                answer.addProperty("jwt", signed + "." + base64Url(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8))));
            } catch (java.security.GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            return answer;
        });
        server.on("fetch_snapshot", request -> {
            JsonObject user = request.user();
            if (user == null) return PluginServer.answer("401", "login", "Your session has ended. Please sign in again.");
            JsonArray accounts = new JsonArray();
            for (JsonElement card : user.getAsJsonArray("cards")) {
                JsonObject account = user.getAsJsonObject("accounts").getAsJsonObject(card.getAsJsonObject().get("accountID").getAsString());
                if (account == null) continue;
                JsonObject snapshot = new JsonObject();
                snapshot.add("account_ending", card.getAsJsonObject().get("last_4"));
                snapshot.add("card_art_label", account.get("card_art_label"));
                JsonObject amounts = amounts(account);
                amounts.add("total_minimum_due", amounts.remove("total_min_due"));
                amounts.addProperty("statement_balance", dollars(balance(account, closing(account, 0), false)));
                snapshot.add("account_amounts", amounts);
                accounts.add(snapshot);
            }
            JsonObject answer = PluginServer.answer("200", "", "SUCCESS");
            answer.add("accounts", accounts);
            return answer;
        });
        server.on("statement_dates", request -> {
            JsonObject account = account(request);
            if (account == null) return PluginServer.answer("401", "login", "Your session has ended. Please sign in again.");
            JsonArray cycles = new JsonArray();
            for (int month = 0; month < CYCLES; month++) {
                LocalDate closed = closing(account, month);
                JsonObject cycle = new JsonObject();
                cycle.addProperty("label", closed.format(DateTimeFormatter.ofPattern("MMM d, yyyy", java.util.Locale.US)));
                cycle.addProperty("value", closed.format(DATE));
                cycle.addProperty("ebill_available", true);
                cycles.add(cycle);
            }
            JsonObject answer = PluginServer.answer("200", "", "SUCCESS");
            answer.add("bill_cycles", cycles);
            return answer;
        });
        server.onFile("statement_pdf", request -> {
            JsonObject account = account(request);
            if (account == null) return PluginServer.answer("401", "login", "Your session has ended. Please sign in again.").toString().getBytes(StandardCharsets.UTF_8);
            LocalDate closed = LocalDate.parse(request.param("statement_date"), DATE);
            java.util.List<String> lines = new java.util.ArrayList<>();
            lines.add("Statement closing " + closed.format(DATE) + ", account ending " + card(request.user()).get("last_4").getAsString());
            lines.add("New balance " + dollars(balance(account, closed, false)));
            lines.add("Minimum payment due " + dollars(minimumDue(account, closed)) + " by " + closed.plusDays(DAYS_TO_PAY).format(DATE));
            for (JsonElement element : account.getAsJsonArray("transactions")) {
                JsonObject transaction = element.getAsJsonObject();
                LocalDate date = date(transaction);
                if (date.isAfter(closed.minusMonths(1)) && !date.isAfter(closed) && transaction.get("status").getAsString().equals("POSTED")) {
                    lines.add(date.format(DATE) + " " + transaction.get("description").getAsString() + " " + dollars(signed(transaction)));
                }
            }
            return pdf(lines);
        });
        server.on("card_activity", request -> {
            JsonObject account = account(request);
            if (account == null) return PluginServer.answer("401", "login", "Your session has ended. Please sign in again.");
            // One billing cycle's transactions (after the closing before it, up to its closing), or all.
            String cycle = request.param("bill_cycle");
            // All of them include the payments scheduled ahead.
            LocalDate to = cycle.isEmpty() ? LocalDate.MAX : LocalDate.parse(cycle, DATE);
            LocalDate from = cycle.isEmpty() ? LocalDate.MIN : to.minusMonths(1);
            java.util.List<JsonObject> found = new java.util.ArrayList<>();
            for (JsonElement element : account.getAsJsonArray("transactions")) {
                LocalDate date = date(element.getAsJsonObject());
                if (date.isAfter(from) && !date.isAfter(to)) found.add(element.getAsJsonObject());
            }
            found.sort(java.util.Comparator.comparing(AccountArea::date).reversed());
            int start = request.param("transaction_cursor").isEmpty() ? 0 : Integer.parseInt(request.param("transaction_cursor"));
            JsonArray page = new JsonArray();
            for (JsonObject transaction : found.subList(Math.min(start, found.size()), Math.min(start + PAGE, found.size()))) {
                JsonObject shown = transaction.deepCopy();
                shown.remove("days_ago");
                String date = date(transaction).format(DATE);
                shown.addProperty("created_date", date);
                // A payment still to post also gives the day it is to post as its posted date.
                if (transaction.get("status").getAsString().equals("SCHEDULED")) shown.addProperty("scheduled_date", date);
                shown.addProperty("posted_date", date);
                page.add(shown);
            }
            JsonObject answer = PluginServer.answer("200", "", found.isEmpty() ? "There is no activity for this period." : "");
            answer.add("transactions", page);
            answer.addProperty("transaction_cursor", start + PAGE < found.size() ? String.valueOf(start + PAGE) : "");
            return answer;
        });
    }

    /** The account's balance, available credit, credit limit, minimum due and due date. */
    static JsonObject amounts(JsonObject account) {
        LocalDate closed = closing(account, 0);
        long minimumDue = minimumDue(account, closed);
        JsonObject amounts = new JsonObject();
        amounts.addProperty("current_balance", dollars(balance(account, LocalDate.now(), false)));
        amounts.addProperty("available_credit", dollars(account.get("credit_limit").getAsLong() - balance(account, LocalDate.now(), true)));
        amounts.addProperty("total_credit_limit", dollars(account.get("credit_limit").getAsLong()));
        amounts.addProperty("total_min_due", minimumDue == 0 ? "0" : dollars(minimumDue));
        amounts.addProperty("payment_due_date", closed.plusDays(DAYS_TO_PAY).format(DATE));
        return amounts;
    }

    /** The user's card: the first of their cards. */
    static JsonObject card(JsonObject user) {
        return user.getAsJsonArray("cards").get(0).getAsJsonObject();
    }

    /** The signed-in user's account (of their card), or null without a session. */
    static JsonObject account(PluginServer.Request request) {
        JsonObject user = request.user();
        return user == null ? null : user.getAsJsonObject("accounts").getAsJsonObject(card(user).get("accountID").getAsString());
    }

    /** The transaction's date: the stored number of days before today. */
    static LocalDate date(JsonObject transaction) {
        return LocalDate.now().minusDays(transaction.get("days_ago").getAsLong());
    }

    /** A statement's closing day: the last one, or as many months before it. */
    static LocalDate closing(JsonObject account, int monthsBefore) {
        return LocalDate.now().minusDays(account.get("closed_days_ago").getAsLong()).minusMonths(monthsBefore);
    }

    /** Cents owed up to the day: posted transactions, and with pending ones too if asked. */
    static long balance(JsonObject account, LocalDate day, boolean withPending) {
        long cents = 0;
        for (JsonElement element : account.getAsJsonArray("transactions")) {
            JsonObject transaction = element.getAsJsonObject();
            String status = transaction.get("status").getAsString();
            if (date(transaction).isAfter(day) || !(status.equals("POSTED") || withPending && status.equals("PENDING"))) continue;
            cents += signed(transaction);
        }
        return cents;
    }

    /** The amount as it counts on the balance: payments and refunds lower it. */
    static long signed(JsonObject transaction) {
        String type = transaction.get("type").getAsString();
        long amount = transaction.get("amount").getAsLong();
        return type.equals("PAYMENT") || type.equals("REFUND") ? -amount : amount;
    }

    /**
     * The minimum due of the last statement: the statement balance up to $25, else the larger of
     * $25 and 3% of it, less the payments posted since the closing.
     */
    static long minimumDue(JsonObject account, LocalDate closed) {
        long statement = balance(account, closed, false);
        if (statement <= 0) return 0;
        long minimum = Math.max(Math.min(statement, 2500), statement * 3 / 100);
        JsonArray transactions = account.getAsJsonArray("transactions");
        for (JsonElement element : transactions) {
            JsonObject transaction = element.getAsJsonObject();
            if (transaction.get("type").getAsString().equals("PAYMENT") && transaction.get("status").getAsString().equals("POSTED")
                    && date(transaction).isAfter(closed)) {
                minimum -= transaction.get("amount").getAsLong();
            }
        }
        return Math.max(minimum, 0);
    }

    /** A one-page PDF showing the lines of text. */
    static byte[] pdf(java.util.List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 11 Tf 56 760 Td 16 TL");
        for (String line : lines) text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") ' ");
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer << /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    static String dollars(long cents) {
        return String.format(java.util.Locale.US, "$%,.2f", cents / 100.0);
    }
}
