// The plug-in server's push requests: device_profile_save keeps (and prints) the device profile it
// is sent, the device's push token under supplemental.gcm_android_reg_id. The pictures its pushes
// name are the files of stubs/data/plugin/files/ (GET /files/NAME).
package stubservers.plugin;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PushArea implements PluginServer.Area {
    /** The device profiles saved, in order. */
    public static final List<JsonObject> deviceProfiles = new CopyOnWriteArrayList<>();

    @Override
    public void register(PluginServer server) {
        server.on("device_profile_save", request -> {
            JsonObject profile = request.params.getAsJsonObject("supplemental");
            deviceProfiles.add(profile);
            System.out.println("plug-in server: device profile saved " + profile);
            return PluginServer.answer("200", "", "SUCCESS");
        });
    }
}
