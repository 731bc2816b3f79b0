// The plug-in server's profile: the signed-in user's name (user_info) and contact information,
// address and income (profile, from stubs/data/plugin/users/profile.json), and saving an edit
// (edit_profile: the fields sent replace the stored ones).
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
        server.on("edit_profile", request -> {
            JsonObject user = request.user();
            if (user == null) return PluginServer.answer("401", "login", "Your session has ended. Please sign in again.");
            for (String key : FIELDS) {
                String value = request.param(key);
                if (value == null) continue;
                (key.endsWith("_name") && !key.contains("phone") ? user.getAsJsonObject("user_info") : user.getAsJsonObject("profile"))
                        .addProperty(key, value);
            }
            return PluginServer.answer("200", "", "SUCCESS");
        });
    }
}
