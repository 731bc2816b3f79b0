package com.obrito.plugin;

import android.content.Context;

import com.obrito.plugin.utility.SypiLog;

/**
 * Represents a background task that can execute code inside of a background thread.
 */
public abstract class SdkBackgroundTask
{
    /**
     * Stays null until setGpShopperSdk assigns it; until then getContext returns null.
     */
    private BackgroundExecutor sdk = null;


    /**
     * The instance of {@link Context} to be used when performing services
     * @return context instance
     */
    public Context getContext() {
        if ( sdk != null ) {
            return sdk.getContext();
        }

        return null;
    }


    /**
     * The sdk instance assigned to this task
     * @return sdk instance, or null if none was set
     */
    public BackgroundExecutor getSdk() {
        return sdk;
    }


    /**
     * Performs the background task
     */
    public abstract void doInBackground();


    /**
     * To be called when the sdk gets assigned
     */
    public void onSdkSet() {
    }


    /**
     * This will request the execution of {@code doInBackground()} inside
     * of a background thread.  All other classes can call this method to
     * simply execute a predefined background task.
     */
    public final void initialize()
    {
        BackgroundExecutor.execute( new Runnable() {
            @Override
            public void run() {
                try {
                    doInBackground();
                } catch (Throwable t) {
                    SypiLog.logStackTrace( t );
                }
            }
        });
    }



    @SuppressWarnings( "unused" )
    public final void setGpShopperSdk( BackgroundExecutor sdk ) {
        if ( this.sdk == null ) {
            this.sdk = sdk;
            onSdkSet();
        }
    }
}
