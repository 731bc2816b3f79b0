package com.obrito.plugin;

/**
 * Receives a reference to the current session.
 */
public interface SessionAware {

    /**
     * The session passed here is the one the implementer works against.
     */
    public void attach(PlugInCore session);

}
