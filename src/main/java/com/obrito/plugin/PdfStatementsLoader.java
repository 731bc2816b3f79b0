/*
 * Loads the statement cycle list and downloads single statement PDFs. load marks the state LOADING
 * and attaches a callback that either stores the returned list or records an error message; both
 * outcomes dispatch the same event, so listeners read getLoadState to tell them apart. fetch
 * downloads a PDF on a background thread, saves it to pdfUri and dispatches a finished or error
 * event. loadState and errorMessage are shared with the callback and are read and written under
 * this object's lock in most places.
 */
package com.obrito.plugin;

import android.net.Uri;

import com.obrito.plugin.utility.SypiLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PdfStatementsLoader {
    public final PlugInCore app;
    /**
     * Moves NOT_STARTED to LOADING in load, then to LOAD_SUCCEED or LOAD_FAILED in the callback;
     * reset returns it to NOT_STARTED.
     */
    public LoadState loadState = LoadState.NOT_STARTED;
    public String errorMessage;
    public Uri pdfUri;
    public List<BillingCycle> statements = new ArrayList<>();

    public StatementDatesLoader.StatementDatesCallback statementsCallback = new StatementDatesLoader.StatementDatesCallback() {
        @Override
        public void onStatementDates(List dates) {
            // Clears the old list, then replaces the reference with the list passed in.
            statements.clear();
            loadState = LoadState.LOAD_SUCCEED;
            statements = dates;
            app.dispatchEvent(EventListener.EventType2.PDF_STATEMENTS_SERVICE);
        }

        @Override
        public void onStatementError(WalletApiResult wrapper) {
            synchronized (PdfStatementsLoader.this) {
                loadState = LoadState.LOAD_FAILED;
                errorMessage = wrapper.getMessage();
            }
            app.dispatchEvent(EventListener.EventType2.PDF_STATEMENTS_SERVICE);
        }
    };

    public PdfStatementsLoader(PlugInCore app) {
        this.app = app;
    }

    /**
     * Returns the first statement for which BillingCycle.hasNoValue is true, scanning in list
     * order; null when none match or the list is empty.
     */
    public BillingCycle getFirstValidStatement() {
        for (BillingCycle statement : statements)
            if (BillingCycle.hasNoValue(statement))
                return statement;

        return null;
    }

    public synchronized void reset() {
        statements.clear();
        loadState = LoadState.NOT_STARTED;
        errorMessage = null;
    }

    public Uri getPdfUri() {
        return pdfUri;
    }

    public synchronized LoadState getLoadState() {
        return loadState;
    }

    public synchronized String getErrorMessage() {
        return errorMessage;
    }

    public List getStatements() {
        return statements;
    }

    public boolean isPaperlessEnabled() {
        return app.getNetworkClient().getFeatures().getFlag("goPaperlessEnabled", false);
    }

    /**
     * Sets LOADING under the lock before the callback is attached, so a reader never sees an
     * earlier state once results arrive.
     */
    public void load() {
        StatementDatesLoader loader = new StatementDatesLoader(app);
        synchronized (PdfStatementsLoader.this) {
            loadState = LoadState.LOADING;
        }
        loader.setCallback(statementsCallback);
    }

    /**
     * Without a network connection the request is skipped and only a debug line is logged; no
     * event is sent.
     */
    public void fetch(String link) {
        if (!ViewAccessibility.isNetworkConnected(app.getAppContext())) {
            SypiLog.d("", "Internet must be enabled to fetch PDF statements.");
            return;
        }

        // Progress is shown inside the task and hidden in finally, so the indicator is removed
        // even when the request or save throws. Exceptions are logged and send no event.
        BackgroundExecutor.execute(() -> {
            try {
                app.getNavigator().showProgress();
                SyfRequest2 request = StatementPdfRequests.createStatementPdfRequest(link);
                InputStream stream = WalletApiResult.toResponse(request).getStream();
                readPdf(stream);
                // readPdf sets pdfUri only when saving succeeds; a null value here dispatches the
                // error event.
                if (pdfUri != null) {
                    app.dispatchEvent(EventListener.EventType2.PDF_STATEMENTS_FETCH_FINISHED);
                } else {
                    app.dispatchEvent(EventListener.EventType2.PDF_ERROR);
                }
            } catch (Exception e) {
                SypiLog.e("", "fetch PDF statements error " + e);
                SypiLog.logStackTrace(e);
            } finally {
                app.getNavigator().hideProgress();
            }
        });
    }

    /**
     * Buffers the whole stream in memory in 1024-byte chunks, then saves the bytes and keeps the
     * returned Uri. An IOException is only logged.
     */
    public final void readPdf(InputStream stream) {
        try {
            try (ByteArrayOutputStream byteArrayBuffer = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = stream.read(buffer)) != -1) {
                    byteArrayBuffer.write(buffer, 0, len);
                }

                byte bytes[] = byteArrayBuffer.toByteArray();
                PdfStatementHelper helper = new PdfStatementHelper(app);
                pdfUri = helper.saveToUri(bytes);
            }
        } catch (IOException e) {
            SypiLog.logStackTrace(e);
        }
    }
}
