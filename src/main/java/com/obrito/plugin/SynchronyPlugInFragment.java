/*
 * Hosts the plug-in screen and keeps process-wide weak references to the latest fragment and to a
 * shared SessionTracker, each guarded by its own lock. On create, it finds an application context,
 * falling back to the fragment's context, and only when AvailabilityChecker approves does it
 * refresh the fraud manager, set the window to resize for the keyboard, and attach the session to
 * the activity. The view is inflated with an SDK-wrapped context and handed to a PlugInController.
 * Lifecycle events then pause, resume, stop or destroy the controller and the session.
 */
package com.obrito.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.welrovex.mobile.android.FraudForceManager;

import java.lang.ref.WeakReference;

public final class SynchronyPlugInFragment extends Fragment
{
    public static final Object instanceLock = new Object ();
    public static final Object sessionLock = new Object();

    /**
     * Weak references do not keep the fragment or tracker alive, so get may return null after
     * collection.
     */
    public static WeakReference<SynchronyPlugInFragment> currentInstance;
    public static WeakReference<SessionTracker> currentSession;

    static
    {
        currentInstance = new WeakReference<>(null);
        currentSession = new WeakReference<>(null);
    }

    public PlugInController contentController;
    public SdkHelper sdkHelper;

    public static SynchronyPlugInFragment getCurrentInstance ()
    {
        synchronized (instanceLock)
        {
            return currentInstance.get();
        }
    }

    /**
     * When no session is held, this returns a new tracker that is not stored in currentSession, so
     * each such call gets a separate object.
     */
    public static SessionTracker getCurrentSession ()
    {
        synchronized (sessionLock)
        {
            SessionTracker session = currentSession.get();
            if (session == null)
            {
                return new SessionTracker();
            }

            return session;
        }
    }

    /**
     * Every getContext call in this class, including the fallback lookups, therefore gets the
     * wrapped context.
     */
    @Override
    public Context getContext()
    {
        return SdkHelper.wrapContext(super.getContext());
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        sdkHelper = SdkHelper.getInstance();

        synchronized (instanceLock)
        {
            currentInstance = new WeakReference<>(this);
        }


        // If getContext is null here, the resulting exception is swallowed and context stays null,
        // which skips the availability block below.
        Context context = sdkHelper.getAppContext();
        //If the Application instance was not set then try to get it from
        // Context as a fallback
        if (context == null)
        {
            try
            {
                context = getContext().getApplicationContext();

                sdkHelper.setAppContext(context);
            }
            catch (Throwable ignore)
            {
            }
        }

        if (context != null && AvailabilityChecker.isAvailable(context))
        {
            try
            {
                FraudForceManager.getInstance().refresh(context);
            }
            catch (Throwable ignore)
            {
            }

            getActivity().getWindow()
                    .setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            // Attach the session tracker to the hosting activity
            attachSession(getActivity());
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState)
    {
        // The inflater is cloned so that the layout's views are built with the SDK-wrapped context
        // rather than the plain activity.
        Context context = SdkHelper.wrapContext(getActivity());

        // Inflate with the SDK-wrapped context
        inflater = inflater.cloneInContext(context);

        View root = inflater.inflate(R.layout.sypi_fragment, container, false);

        contentController = sdkHelper.createController((ViewGroup)root);
        return root;
    }

    @Override
    public void onDestroy ()
    {
        super.onDestroy();

        // Assumes onCreateView ran, since contentController is only assigned there.
        contentController.destroy();
        contentController = null;
    }

    @Override
    public void onPause ()
    {
        super.onPause();

        // The controller always pauses, but the session pauses only when the SDK is available,
        // which matches the check onResume uses before resuming.
        contentController.pause();

        if (!AvailabilityChecker.isAvailable(getContext()))
        {
            return;
        }

        getCurrentSession().pause();
    }

    @Override
    public void onResume ()
    {
        super.onResume();

        Context context = sdkHelper.getAppContext();
        //If the Application instance was not set then try to get it from
        // Context as a fallback
        if (context == null)
        {
            try
            {
                context = getContext().getApplicationContext();

                sdkHelper.setAppContext(context);
            }
            catch (Throwable ignore)
            {
            }
        }

        if (context != null && AvailabilityChecker.isAvailable(context))
        {
            contentController.resume();

            getCurrentSession().resume();
        }
    }

    @Override
    public void onStop ()
    {
        // Stopped before super.onStop.
        getCurrentSession().stop();

        super.onStop();
    }

    /**
     * Reuses a live session and moves it to the new activity, so one tracker is kept across
     * fragments while something holds it strongly.
     */
    public static void attachSession (Activity activity)
    {
        synchronized (sessionLock)
        {
            SessionTracker session = currentSession.get();
            if (session == null)
            {
                session = new SessionTracker(activity);
                currentSession = new WeakReference<>(session);
            }
            else
            {
                session.setActivity(activity);
            }
        }
    }

    public static SynchronyPlugInFragment newInstance ()
    {
        SynchronyPlugInFragment instance = new SynchronyPlugInFragment();
        return instance;
    }
}
