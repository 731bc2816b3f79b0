package com.obrito.plugin;

/**
 * This exception has it's back trace cleared to make throwing it
 * more performant. It is reused so that a new one does not have
 * to be instantiated when the exception occurs.
 */
public final class PreallocatedException extends SilentException
{
    public static final PreallocatedException instance = new PreallocatedException();
    static {
        // clearing backtrace than will make it faster to use but you will not be
        // able to trace back to who threw or catched the exception
        instance.setStackTrace(EMPTY_STACK_TRACE);
    }

    public static PreallocatedException getInstance()
    {
        // Test runs get a fresh instance on every call. Otherwise the single shared instance is
        // returned, so anything attached to it is seen by every thrower.
        return isTestRun ? new PreallocatedException() : instance;
    }
}
