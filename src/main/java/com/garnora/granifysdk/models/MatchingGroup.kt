/*
 * Enumerates matching groups, each with its own numeric id, and reduces every variant to GRANIFY
 * or BASELINE.
 */
package com.garnora.granifysdk.models

/**
 * Event sends groupId as a string under "mg". The ids are not contiguous: they jump from 2 to 15
 * and from 30 to 41.
 */
enum class MatchingGroup(internal val groupId: Int) {
    BASELINE(1),
    GRANIFY(2),
    GRANIFY_B(15),
    BASELINE_B(16),
    GRANIFY_MULTI_MATCH(17),
    BASELINE_MULTI_MATCH(18),
    GRANIFY_MULTI_MATCH_B(19),
    BASELINE_MULTI_MATCH_B(20),
    GRANIFY_PLATFORM(21),
    HOLDOUT_PLATFORM(22),
    PAUSED_GRANIFY(23),
    PAUSED_BASELINE(24),
    PREDICTIONS_FIRST_GRANIFY(25),
    PREDICTIONS_FIRST_BASELINE(26),
    GRANIFY_MULTI_MATCH_V1(27),
    BASELINE_MULTI_MATCH_V1(28),
    GRANIFY_MULTI_MATCH_V2(29),
    BASELINE_MULTI_MATCH_V2(30),
    EVMAX_V0_1_GRANIFY(41),
    EVMAX_V0_1_BASELINE(42);

    /**
     * Reduces the matching group enumeration to either
     * GRANIFY or BASELINE
     */
    internal fun simplify(): MatchingGroup =
        when (this) {
            // This when expression lists every constant and has no else branch, so adding a
            // constant without placing it here fails to compile. For example, EVMAX_V0_1_GRANIFY
            // (41) maps to GRANIFY (2).
            GRANIFY, GRANIFY_B, GRANIFY_MULTI_MATCH, GRANIFY_MULTI_MATCH_B,
            GRANIFY_PLATFORM, PAUSED_GRANIFY, PREDICTIONS_FIRST_GRANIFY,
            GRANIFY_MULTI_MATCH_V1, GRANIFY_MULTI_MATCH_V2,
            EVMAX_V0_1_GRANIFY -> GRANIFY
            // HOLDOUT_PLATFORM falls on the BASELINE side even though its name does not say so.
            BASELINE, BASELINE_B, BASELINE_MULTI_MATCH, BASELINE_MULTI_MATCH_B,
            HOLDOUT_PLATFORM, PAUSED_BASELINE, PREDICTIONS_FIRST_BASELINE,
            BASELINE_MULTI_MATCH_V1, BASELINE_MULTI_MATCH_V2,
            EVMAX_V0_1_BASELINE -> BASELINE
        }
}
