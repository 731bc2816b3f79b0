/*
 * Keeps a visit ID per app and environment in a private SharedPreferences file, together with the
 * time of last activity. On construction restoreVisit reuses the stored ID when the last activity
 * was within 15 minutes and starts a new visit otherwise. getVisitId renews an expired visit
 * unless the environment's settings pin it, using the 14-minute sessionTimeoutSeconds window and
 * refreshing the last-visit time while still inside it.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public final class VisitTracker {
    public final String appId;
    public final ConnectionKey environment;

    public final SharedPreferences prefs;
    public final Object lock = new Object();
    public final AtomicLong sessionTimeoutSeconds
            = new AtomicLong(TimeUnit.MINUTES.toSeconds(14));
    public String currentVisitId = null;

    public VisitTracker(Context context, ConnectionKey environment, String appId) {
        this.appId = appId;
        this.environment = environment;

        // One preferences file per environment, so different environments keep separate visit IDs
        // and times.
        String fileName = String.format("gpsAppConfigPrefs_%s", environment.toString());
        prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

        restoreVisit();
    }

    public final void saveLastVisitTime(final Date dateTime) {
        SharedPreferences.Editor editor = prefs.edit();
        // Uses commit, so the write completes before returning, unlike the apply in startNewVisit.
        editor.putLong("lastVisitTime", dateTime.getTime());
        editor.commit();
    }

    public String getVisitId() {
        synchronized (lock) {
            BackgroundExecutor config = environment.resolve();

            // When the environment resolves to null, renewal is skipped and the current ID is
            // returned unchanged.
            if (config != null && !config.getSessionSettings().isVisitPinned()) {
                renewVisitIfExpired();
            }

            return currentVisitId;
        }
    }

    public final void restoreVisit()
    {
        if(this.prefs == null){ return;}

        // A missing timestamp reads as 0, which is always more than 15 minutes ago, so a first run
        // starts a new visit.
        long lastVisitTime = prefs.getLong("lastVisitTime", 0);
        long now = new Date().getTime();

        if(now - lastVisitTime > TimeUnit.MINUTES.toMillis(15)) {
            startNewVisit();
        } else {
            String cachedVisitId = prefs.getString("currentVisitId", null);
            if(!TextUtils.isEmpty(cachedVisitId))
            {
                synchronized(lock) {
                    currentVisitId = cachedVisitId;
                }
            } else {
                startNewVisit();
            }
        }
    }

    public void recordActivity() {
        saveLastVisitTime(new Date());
    }

    public final void startNewVisit() {
        synchronized (lock) {
            Date now = new Date();
            // The ID is the app ID, a colon and the creation time in epoch milliseconds, so app ID
            // "app" at 1234 ms gives "app:1234"; Locale.US keeps the digits ASCII on any device
            // locale.
            currentVisitId = String.format(Locale.US, "%s:%d", appId, now.getTime());

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("currentVisitId", currentVisitId);
            editor.putLong("lastVisitTime", now.getTime());
            editor.apply();
        }
    }

    public void renewVisitIfExpired() {
        synchronized (lock) {
            // A timeout below one second disables renewal and keeps the current visit.
            if(sessionTimeoutSeconds.get() < 1) {return;}

            long timeStamp = prefs.getLong("lastVisitTime", 0);
            Date lastVisit = new Date(timeStamp);
            Calendar cal = Calendar.getInstance();
            cal.setTime(lastVisit);
            // With the default 840 seconds, a last visit at 10:00:00 expires at 10:14:00; a call
            // at 10:14:01 starts a new visit, while one at 10:13:00 saves the current time and
            // extends the visit.
            cal.add(Calendar.SECOND, sessionTimeoutSeconds.intValue());
            Date now = new Date();
            if (now.after(cal.getTime())) {
                startNewVisit();
            } else {
                saveLastVisitTime(now);
            }
        }
    }

}
