package com.soltavan.android.belk.test;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;

/**
 * The device's job scheduler (Robolectric's keeps jobs but runs none): work enqueued for a
 * JobIntentService starts the service, which handles it on a background thread, as on a device.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class DeviceJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        try {
            @SuppressWarnings("unchecked")
            Class<JobIntentService> type = (Class<JobIntentService>) Class.forName(job.getService().getClassName());
            JobIntentService service = Robolectric.buildService(type).create().get();
            Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            handle.setAccessible(true);
            new Thread(() -> {
                try {
                    handle.invoke(service, work.getIntent());
                } catch (ReflectiveOperationException e) {
                    e.printStackTrace();
                }
            }).start();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return super.enqueue(job, work);
    }
}
