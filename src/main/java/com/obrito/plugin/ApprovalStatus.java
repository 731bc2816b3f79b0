/*
 * Lists six outcome states; valuesCopy returns a new array of them in declaration order, so
 * callers can change it without affecting one another.
 */
package com.obrito.plugin;

public enum ApprovalStatus {

    APPROVED,
    PARTIALLY_APPROVED,
    PENDING,
    INELIGIBLE,
    DECLINED,
    NO_SERVICE;

    public static final ApprovalStatus[] valuesCopy() {
        ApprovalStatus[] values = new ApprovalStatus[6];
        values[0] = APPROVED;
        values[1] = PARTIALLY_APPROVED;
        values[2] = PENDING;
        values[3] = INELIGIBLE;
        values[4] = DECLINED;
        values[5] = NO_SERVICE;
        return values;
    }
}
