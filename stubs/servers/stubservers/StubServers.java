// Stand-ins for the servers the code calls, started on this machine (127.0.0.1) once per JVM by the
// tests and the start example; each area adds its own server here.
package stubservers;

public final class StubServers {
    private static boolean started;

    public static synchronized void startAll() throws Exception {
        if (started) return;
        started = true;
        OutfitsServer.start();
        AdFlowServer.start();
        DeepLinkServer.start();
        CampaignServer.start();
        stubservers.plugin.PluginServer.url();
    }
}
