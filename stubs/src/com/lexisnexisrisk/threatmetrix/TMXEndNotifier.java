// Stand-in for the ThreatMetrix device-profiling SDK (not served here): told when a profiling run ends.
package com.lexisnexisrisk.threatmetrix;

public interface TMXEndNotifier {
    void complete(TMXProfilingHandle.Result result);
}
