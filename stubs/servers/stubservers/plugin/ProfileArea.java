// The plug-in server's profile: the signed-in user's name (user_info) and contact information,
// address and income (profile, from stubs/data/plugin/users/profile.json), and saving an edit
// (edit_profile, after the identity check of edit_profile_evaluate_risk and edit_profile_eligibility:
// the fields sent replace the stored ones).
package stubservers.plugin;

import com.google.gson.JsonObject;

final class ProfileArea implements PluginServer.Area {
    static final String[] FIELDS = {"first_name", "last_name", "email", "mobile_phone_number", "home_phone_number",
            "work_phone_number", "address1", "address2", "city", "territory", "zip", "annual_net_income"};

    @Override
    public void register(PluginServer server) {
        server.on("profile", request -> {
            JsonObject user = request.user();
            if (user == null) return PluginServer.answer("401", "login", "Your session has ended. Please sign in again.");
            JsonObject answer = PluginServer.answer("200", "", "SUCCESS");
            JsonObject info = user.getAsJsonObject("user_info");
            answer.add("first_name", info.get("first_name"));
            answer.add("last_name", info.get("last_name"));
            for (String key : user.getAsJsonObject("profile").keySet()) answer.add(key, user.getAsJsonObject("profile").get(key));
            return answer;
        });
        // Editing starts with the identity check of the card's code and birth date (or SSN and ZIP).
        server.on("edit_profile_evaluate_risk", request -> CardArea.verify(request));
        server.on("edit_profile_eligibility", request -> {
            JsonObject user = request.user();
            if (user == null) return CardArea.signedOut();
            if (!CardArea.matches(server, request, user)) return PluginServer.answer("400", "", CardArea.NOT_MATCHED);
            return PluginServer.answer("300", "edit_profile", "SUCCESS");
        });
        server.on("edit_profile", request -> {
            JsonObject user = request.user();
            if (user == null) return PluginServer.answer("401", "login", "Your session has ended. Please sign in again.");
            for (String key : FIELDS) {
                if (!request.params.has(key)) continue;
                String value = request.param(key);
                (key.endsWith("_name") && !key.contains("phone") ? user.getAsJsonObject("user_info") : user.getAsJsonObject("profile"))
                        .addProperty(key, value);
            }
            return PluginServer.answer("200", "", "SUCCESS");
        });
    }
}
