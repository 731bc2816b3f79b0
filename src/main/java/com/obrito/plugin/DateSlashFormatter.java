package com.obrito.plugin;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Adds slashes after the second and fifth characters as the user types. Typing "12" shows "12/",
 * and typing "25" next shows "12/25/".
 */
public class DateSlashFormatter implements TextWatcher {

    public boolean formatting = false;
    public int previousLength;

    /**
     * Inserts slashes where appropriate in the date string
     */
    public final void insertSlashes(Editable cleared_date) {
        // The length is read again on each pass because an insert makes the text longer.
        for (int i = 0; i < cleared_date.length(); i++) {
            if (cleared_date.length() > 1 && i == 1) {
                if ((i + 1) >= cleared_date.length() || Character.isDigit(cleared_date.charAt(i + 1))) {
                    if (Character.isDigit(cleared_date.charAt(i))) {
                        cleared_date.insert(i + 1, "/");
                    }
                }
            } else if (cleared_date.length() > 4 && i == 4) {
                if ((i + 1) >= cleared_date.length() || Character.isDigit(cleared_date.charAt(i + 1))) {
                    if (Character.isDigit(cleared_date.charAt(i))) {
                        cleared_date.insert(i + 1, "/");
                    }
                }
            }
        }
    }

    /**
     * Detects the length of the string before each change
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        previousLength = s.length();
    }

    /**
     * Do not do anything since only the length of the string
     * and the editable text are of concern
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Irrelevant to this watcher
    }

    /**
     * Formats the date string when a change is detected and
     * the text length is growing. If the length is shrinking,
     * the user is deleting and should be unhindered.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        // The flag stops the nested callback caused by inserting. Only growth triggers formatting,
        // so a deleted slash is not put back.
        if (!formatting && previousLength < editable.length()) {
            formatting = true;
            insertSlashes(editable);
            formatting = false;
        }
    }
}
