// The plug-in server's alert settings: the signed-in user's alert settings screen, its components
// with their stored states (get_alerts, from stubs/data/plugin/users/alerts.json), and saving the
// states the user chose (set_alerts: a toggle's key with true or false, an amount's key with a number).
package stubservers.plugin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class AlertsArea implements PluginServer.Area {

    @Override
    public void register(PluginServer server) {
        server.on("get_alerts", request -> {
            JsonObject user = request.user();
            if (user == null) return PluginServer.answer("401", "login", "Your session has ended. Please sign in again.");
            JsonObject answer = PluginServer.answer("200", "", "SUCCESS");
            answer.add("components", user.getAsJsonArray("alerts").deepCopy());
            return answer;
        });
        server.on("set_alerts", request -> {
            JsonObject user = request.user();
            if (user == null) return PluginServer.answer("401", "login", "Your session has ended. Please sign in again.");
            JsonObject preferences = request.params.getAsJsonObject("user_preferences");
            for (Map.Entry<String, JsonElement> preference : preferences.entrySet()) {
                if (find(user.getAsJsonArray("alerts"), preference.getKey()) == null) {
                    return PluginServer.answer("400", "", "Unknown alert setting " + preference.getKey());
                }
            }
            for (Map.Entry<String, JsonElement> preference : preferences.entrySet()) {
                JsonObject component = find(user.getAsJsonArray("alerts"), preference.getKey());
                if ("togglebutton".equals(component.get("type").getAsString())) {
                    component.addProperty("toggled", Boolean.parseBoolean(preference.getValue().getAsString()));
                } else {
                    component.addProperty("value", preference.getValue().getAsInt());
                }
            }
            System.out.println("plug-in server: alert settings saved " + preferences);
            return PluginServer.answer("200", "", "SUCCESS");
        });
    }

    /** The component with this key, among the components and their sub components. */
    static JsonObject find(Iterable<JsonElement> components, String key) {
        for (JsonElement element : components) {
            JsonObject component = element.getAsJsonObject();
            if (component.has("key") && key.equals(component.get("key").getAsString())) return component;
            if (component.has("subComponents")) {
                JsonObject found = find(component.getAsJsonArray("subComponents"), key);
                if (found != null) return found;
            }
        }
        return null;
    }
}
