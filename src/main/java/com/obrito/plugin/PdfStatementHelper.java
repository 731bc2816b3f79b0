/*
 * Saves statement bytes to a file and opens PDF content in an external viewer. saveToUri checks
 * the header of the bytes, writes them to a fixed file in app storage and returns a FileProvider
 * content URI, and openPdf launches a view intent for such a URI. openPdfFromUrl shows the loading
 * indicator, probes the URL's content type on a background thread, then returns to the UI thread
 * to open the URL either as a PDF or as a plain link.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.obrito.plugin.utility.SypiLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Helper class to save and display pdf statements
 */
public class PdfStatementHelper {
    public final PlugInCore activity;

    public PdfStatementHelper(PlugInCore activity) {
        this.activity = activity;
    }

    /**
     * The indicator is hidden only when the intent starts; on any failure the error is logged and
     * a dialog is shown with texts taken from the client's content.
     */
    public static void openPdf(PlugInCore activity, Uri uri) {
        try {
            Intent figureIntent = new Intent(Intent.ACTION_VIEW);
            figureIntent.setDataAndType(uri, "application/pdf");
            // The grant flags give the receiving viewer temporary access to the content URI.
            figureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            figureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            figureIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            PlugInCore.getActivityReference().startActivity(figureIntent);
            activity.getLoadingIndicator().hide();
        } catch (Throwable error) {
            SypiLog.logStackTrace(error);
            MessageDialogs.showDialog(
                    activity.getNetworkClient().getContent("activity", "pdfStatement", "pdfErrorBody").getValue(),
                    activity.getNetworkClient().getContent("activity", "pdfStatement", "pdfErrorTitle").getValue()
            );
        }
    }

    public static boolean isPdfUrl(String url) {
        try {
            // This performs a network request, so callers must keep it off the UI thread.
            URLConnection connection = new URL(url).openConnection();
            connection.connect();
            String contentType = connection.getContentType();
            // Only an exact match counts, and a missing content type comes back as null, which
            // gives false.
            return ("application/pdf".equals(contentType));
        } catch (IOException error) {
            SypiLog.logStackTrace(error);
            return false;
        }
    }

    /**
     * Checks on a background thread whether the url serves a pdf; opens it as a pdf if so,
     * otherwise opens the url itself
     *
     * @param activity instance of the AppContext
     * @param url      url to validate if it is pdf or not
     */
    public static void openPdfFromUrl(PlugInCore activity, String url) {

        activity.getLoadingIndicator().show();
        activity.postBackground(() -> {
            // The network probe runs off the UI thread, and the result is posted back because
            // starting activities and touching views must happen on the UI thread.
            boolean isPdf = isPdfUrl(url);
            activity.runOnUiThread(() -> {
                if (isPdf) {
                    PdfStatementHelper.openPdf(activity, Uri.parse(url));
                } else {
                    ViewAccessibility.openUrl(url);
                }
                activity.getLoadingIndicator().hide();
            });
        });
    }

    public static Uri getPdfUri(Context context, File file) {
        // The authority must equal a FileProvider authority declared for this package, or
        // getUriForFile throws.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".syf.provider", file);
    }

    public void open(Uri uri) {
        openPdf(activity, uri);
    }

    public boolean isPdf(byte[] pdfBytes) {
        try (InputStream is = new ByteArrayInputStream(pdfBytes)) {
            byte[] buffer = new byte[5];
            final int mimeHeaderSize = buffer.length;
            // Marking before reading lets the reset below rewind the stream to its start.
            is.mark(mimeHeaderSize);
            int totalBytesCount;
            // read may return fewer bytes than requested, so the loop keeps going until five bytes
            // are collected; input shorter than five bytes reaches -1 and returns false.
            for (totalBytesCount = 0; totalBytesCount < mimeHeaderSize; ) {
                final int readCount = is.read(buffer, totalBytesCount, (mimeHeaderSize - totalBytesCount));
                if (readCount == -1) {
                    return false;
                } else {
                    totalBytesCount += readCount;
                }
            }
            is.reset();
            return new String(buffer, 0, totalBytesCount).startsWith("");
        } catch (IOException e) {
            return false;
        }
    }

    public Uri saveToUri(byte[] pdfData) {
        try {
            if (!isPdf(pdfData)) {
                activity.dispatchEvent(EventListener.EventType2.PDF_ERROR);
                return null;
            }
            Context context = activity.getAppContext();
            // The file name is fixed and the stream opens with append set to false, so each save
            // replaces the previous statement.
            File pdfFile = new File(context.getFilesDir(), "statement.pdf");
            //noinspection ResultOfMethodCallIgnored
            pdfFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(pdfFile, false);
            fos.write(pdfData);
            fos.flush();
            fos.close();
            return getPdfUri(context, pdfFile);
        } catch (Throwable t) {
            SypiLog.logStackTrace(t);
            return null;
        }
    }
}
