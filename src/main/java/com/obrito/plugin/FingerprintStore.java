/*
 * Writes, reads and removes the two string pairs through PrefsStore. Each write method collects
 * its changes in one editor and commits them with apply, which writes asynchronously. A pair
 * counts as present only when both parts are non-empty. So clearSecondary, which blanks just the
 * second part, makes hasSecondaryFingerprint false while the first part stays stored.
 * clearFingerprint and clearAll remove keys instead, after which the getters return their empty
 * default.
 */
package com.obrito.plugin;

import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Stores two string pairs in shared preferences. A true primary flag selects keys c and d (the
 * primary pair); false selects s and z (the secondary pair).
 */
public class FingerprintStore
{
    /**
     * Both parts go into a single apply; an empty part makes the matching has method report the
     * pair as absent.
     */
    public void saveFingerprint(boolean primary, String part1, String part2)
    {
        SharedPreferences.Editor editor = PrefsStore.edit();
        if (primary) {
            editor.putString("sypi.dc.fp.c", part1);
            editor.putString("sypi.dc.fp.d", part2);
        } else {
            editor.putString("sypi.dc.fp.s", part1);
            editor.putString("sypi.dc.fp.z", part2);
        }

        editor.apply();
    }

    public void clearSecondary()
    {
        // Only the second part of the secondary pair is blanked; its first part is kept.
        SharedPreferences.Editor editor = PrefsStore.edit();
        editor.putString("sypi.dc.fp.z", "");
        editor.apply();
    }

    public boolean hasPrimaryFingerprint()
    {
        // TextUtils.isEmpty treats null and the empty string alike, so a missing key fails this
        // check.
        return !TextUtils.isEmpty(getPrimaryPartOne()) && !TextUtils.isEmpty(getPrimaryPartTwo());
    }

    public String getPrimaryPartOne()
    {
        // A missing key yields the empty default rather than null.
        return getPreferences().getString("sypi.dc.fp.c", "");
    }

    public String getPrimaryPartTwo()
    {
        return getPreferences().getString("sypi.dc.fp.d", "");
    }

    public String getSecondaryPartOne()
    {
        return getPreferences().getString("sypi.dc.fp.s", "");
    }

    public String getSecondaryPartTwo()
    {
        return getPreferences().getString("sypi.dc.fp.z", "");
    }

    public SharedPreferences getPreferences()
    {
        return PrefsStore.get();
    }

    public boolean hasSecondaryFingerprint()
    {
        return !TextUtils.isEmpty(getSecondaryPartOne()) && !TextUtils.isEmpty(getSecondaryPartTwo());
    }

    public void clearFingerprint(boolean primary)
    {
        SharedPreferences.Editor editor = PrefsStore.edit();
        if (primary) {
            editor.remove("sypi.dc.fp.c");
            editor.remove("sypi.dc.fp.d");
        } else {
            editor.remove("sypi.dc.fp.s");
            editor.remove("sypi.dc.fp.z");
        }

        editor.apply();
    }

    /**
     * All four keys are removed in one edit, so both pairs disappear in the same apply.
     */
    public void clearAll()
    {
        SharedPreferences.Editor editor = PrefsStore.edit();
        editor.remove("sypi.dc.fp.c");
        editor.remove("sypi.dc.fp.d");
        editor.remove("sypi.dc.fp.s");
        editor.remove("sypi.dc.fp.z");
        editor.apply();
    }
}
