package com.zenvodor;

import static org.junit.Assert.assertTrue;

import com.soltavan.android.belk.test.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Activation of an unknown site, in a sandbox of its own (a fresh process, see ZenvoDorModuleTest):
 * the SDK shuts down and stays so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zenvodor.process.shutdown")
public class ZenvoDorShutdownTest {
    @Test
    public void unknownSiteShutsTheSdkDown() throws Exception {
        RunningApp app = new RunningApp();
        app.call("ZenvoDor.activate", "[\"ZZ99Z\",\"1.0\"]");
        List<String> events = new ArrayList<>();
        for (int i = 0; i < 100 && !events.toString().contains("ErrorReported"); i++) {
            app.waitFor(0.1);
            for (Object[] call : app.newJsCalls()) events.add(call[1] + " " + call[2]);
        }
        assertTrue(events.toString(), events.toString().contains("ErrorReported {error=SDK_SHUTDOWN"));

        app.call("ZenvoDor.trackPageView", "[\"home\",\"/\"]");
        app.waitFor(1);
        assertTrue(!ZenvoDorModuleTest.received("match").contains("ZZ99Z"));
    }
}
