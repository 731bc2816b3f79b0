/*
 * Holds a flow's load status and error text under the object's lock. resetState returns the status
 * to NOT_STARTED and clears the error, while captureRequest stores the host's session manager.
 */
package com.obrito.plugin;

public class FlowState {

    public final PlugInCore host;
    public UserSession activeRequest = null;
    public String statusMessage = "";
    public LoadState status = LoadState.NOT_STARTED;
    public String errorDetail = "";
    public boolean hasError = false;

    public FlowState(PlugInCore host) {
        this.host = host;
    }

    public final synchronized void clearError() {
        hasError = false;
        errorDetail = "";
        statusMessage = "";
    }

    public synchronized LoadState getStatus() {
        return status;
    }

    public LoadState getTransactionLoadState() {
        return getStatus();
    }

    public synchronized void resetState() {
        status = LoadState.NOT_STARTED;
        // clearError takes the same lock again, which Java allows because monitors are reentrant.
        clearError();
    }

    public void captureRequest() {
        activeRequest = host.getSessionManager();
    }
}
