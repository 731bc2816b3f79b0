/*
 * Presents either a BureauTerms document, rendered as HTML, or a plain URL in a WebContainerView,
 * with the title in the toolbar. Only the document form gets a Share menu item, which opens the
 * document's cache file through a chooser. The view is held weakly, so back navigation in
 * onDismiss3 and canDismiss work only while the view is alive.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import java.io.File;
import java.lang.ref.WeakReference;

public class SharePdfItem implements ViewFactory2, ToolbarListener, CardBinder {

    public final PlugInCore host;
    public final String title;
    public final String subtitle;
    public boolean expanded;
    public final BureauTerms document;
    /**
     * Starts empty, so get() returns null until createView has run.
     */
    public WeakReference<WebContainerView> viewRef = new WeakReference<>(null);
    public String hintText = "";

    /**
     * URL form: subtitle holds the address that createView loads, and document stays null.
     */
    public SharePdfItem(PlugInCore controller, String title, String subtitle) {
        this.expanded = false;
        this.host = controller;
        this.title = title;
        this.subtitle = subtitle;
        this.document = null;
    }

    /**
     * Document form: subtitle is empty and expanded is passed on to the view.
     */
    public SharePdfItem(PlugInCore controller, String title, BureauTerms terms, boolean expanded) {
        this.host = controller;
        this.title = title;
        this.document = terms;
        this.subtitle = "";
        this.expanded = expanded;
    }

    @Override
    public View createView(Context activityContext) {
        WebContainerView view = new WebContainerView(activityContext, expanded);
        viewRef = new WeakReference<>(view);

        view.applyTheme(host.getNetworkClient());

        if (document != null) {
            view.loadHtml(document.getRenderedHtml());

        } else {
            view.loadUrl(subtitle);
        }

        // Tracking fires on each createView call, but only if setHintText ran before it.
        if (!TextUtils.isEmpty(hintText)) {
            host.getPluginConfig()
                    .trackState(hintText)
                    .send();
        }

        return view;
    }

    @Override
    public void bindView(ToolbarController ui) {
        ui.setTitle(title);

        if(document!=null) {
            ui.addMenuItem("Share", R.drawable.sypi_download_icon, item -> {
                return onShareClicked(item);
            });
        }
    }

    public boolean onShareClicked(MenuItem item) {
        if (document == null) {
            return true;
        }

        File pdfFile = document.getCacheFile();

        // Open sharing options
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The cache file is shared under the MIME type text/html, with read permission granted to
        // the app the user picks.
        intent.setDataAndType(PdfStatementHelper.getPdfUri(host.getAppContext(), pdfFile), "text/html");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent chooser = Intent.createChooser(intent, null);
        // Needs a live activity from PlugInCore; returning true marks the menu click as handled.
        PlugInCore.getActivityReference().startActivity(chooser);

        return true;
    }

    @Override
    public boolean shouldShowMenu() {
        return true;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    @Override
    public void onDismiss3() {
        // Navigate away from the current URL.
        WebContainerView view = viewRef.get();
        if (view != null) {
            view.navigateBack();
        }
    }

    @Override
    public boolean canDismiss() {
        WebContainerView view = viewRef.get();
        // False when the view has been collected or has no page to go back to.
        return view != null && view.canGoBack();
    }
}
