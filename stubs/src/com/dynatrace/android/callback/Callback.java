// Stand-in for the Dynatrace agent's click instrumentation (com.dynatrace.android.callback),
// which the app's build would inject: it records each user action (the tapped view or menu item)
// in memory, in order. Its URLConnection instrumentation lets a connection run unmonitored.
package com.dynatrace.android.callback;

import android.view.MenuItem;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public final class Callback {
    /** The user actions recorded so far, e.g. "click tvTitle" or "menu More". */
    public static final List<String> actions = new ArrayList<>();
    private static int open;

    public static synchronized void onClick_enter(View view) {
        String name = "view";
        try {
            if (view != null && view.getId() != View.NO_ID) name = view.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException generatedId) {
            // A generated id (View.generateViewId) has no resource name.
        }
        actions.add("click " + name);
        open++;
    }

    public static synchronized void onClick_exit() {
        if (open > 0) open--;
    }

    public static synchronized void onMenuItemClick_enter(MenuItem item) {
        actions.add("menu " + (item == null ? "" : item.getTitle()));
        open++;
    }

    public static synchronized void onMenuItemClick_exit() {
        if (open > 0) open--;
    }

    public static void openConnection(URLConnection connection) {
    }

    public static InputStream getInputStream(URLConnection connection) throws IOException {
        return connection.getInputStream();
    }
}
