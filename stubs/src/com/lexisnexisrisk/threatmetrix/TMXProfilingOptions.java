// Stand-in for the ThreatMetrix device-profiling SDK (not served here): the options of one profiling run.
package com.lexisnexisrisk.threatmetrix;

public class TMXProfilingOptions {
    String sessionId;

    public TMXProfilingOptions setSessionID(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }
}
