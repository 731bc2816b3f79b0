package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.google.gson.JsonParser;
import com.soltavan.android.belk.test.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import stubservers.plugin.PluginServer;

/** A terms document in the web container, shared from the toolbar. */
@RunWith(RobolectricTestRunner.class)
public class WebPageShareTest {

    /** The risk-based pricing notice, rendered from its downloaded template, shows in the web container; Share hands the cached document to another app. */
    @Test
    public void aTermsDocumentShowsAndIsShared() throws Exception {
        RunningApp app = new RunningApp();
        app.call("Sypi.initWithHost", "[1, \"" + PluginServer.url() + "\", \"belk\", \"key\"]");
        app.waitFor(2);
        app.call("Sypi.goToSyPi", "[]");
        app.waitFor(1);
        BureauTerms terms = new BureauTerms(JsonParser.parseString(
                "{\"bureau_code\": \"EQ\", \"fico_score\": \"700\", \"rbp_descriptions\": [\"Length of credit history\"], \"credit_bureaus\": [{\"display_name\": \"Equifax\"}]}").getAsJsonObject());
        // The template as the asset request hands it over.
        terms.fileCallback.transform(new HttpResponse(new ByteArrayInputStream("<p>#PRIMARYCLIENT#: #SCORE#</p>".getBytes(StandardCharsets.UTF_8)), new HashMap(), 200));
        PlugInCore.getInstance().getNavigator().navigate(NavigationTarget.APPLY, new SharePdfItem(PlugInCore.getInstance(), "Risk-Based Pricing", terms, true));
        app.waitFor(1);
        assertEquals("<p>Equifax: 700</p>", shadowOf((WebView) app.view("sypi_web_view")).getLastLoadDataWithBaseURL().data);
        assertTrue(app.visibleTexts().contains("Risk-Based Pricing"));

        Menu menu = PlugInCore.getInstance().getNavigator().getToolbarControl().getToolbar().getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if ("Share".equals(menu.getItem(i).getTitle())) ((MenuBuilder) menu).performItemAction(menu.getItem(i), 0);
        }
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, shared.getAction());
        assertEquals("content://com.soltavan.android.belk.test.syf.provider/statements/syfRbpTerms.html", shared.getDataString());
        assertEquals("<p>Equifax: 700</p>", new String(java.nio.file.Files.readAllBytes(terms.getCacheFile().toPath()), StandardCharsets.UTF_8));
    }
}
