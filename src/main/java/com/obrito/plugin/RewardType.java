/*
 * Two reward kinds; getAll returns a new array holding both in declaration order.
 */
package com.obrito.plugin;

public enum RewardType {
    REWARDS_WITH_CERTIFICATES,
    CASH_BACK;

    public static final RewardType[] getAll() {
        return new RewardType[] {
                REWARDS_WITH_CERTIFICATES,
                CASH_BACK
        };
    }
}
