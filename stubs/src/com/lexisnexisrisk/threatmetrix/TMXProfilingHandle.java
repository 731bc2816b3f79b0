// Stand-in for the ThreatMetrix device-profiling SDK (not served here): one profiling run.
package com.lexisnexisrisk.threatmetrix;

public class TMXProfilingHandle {
    final String sessionId;

    TMXProfilingHandle(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionID() {
        return sessionId;
    }

    public static class Result {
        private final String sessionId;
        private final TMXStatusCode status;

        Result(String sessionId, TMXStatusCode status) {
            this.sessionId = sessionId;
            this.status = status;
        }

        public String getSessionID() {
            return sessionId;
        }

        public TMXStatusCode getStatus() {
            return status;
        }
    }
}
