// Stand-in for the ThreatMetrix device-profiling SDK (not served here): how a profiling run ended.
package com.lexisnexisrisk.threatmetrix;

public enum TMXStatusCode {
    TMX_OK("Okay"),
    TMX_Internal_Error("Internal Error");

    private final String description;

    TMXStatusCode(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
