package com.belmeno.mgpa.bgdownload;

/**
 * Who controls the pre-download; a later constant ranks higher.
 */
public enum CtrlRole {
    NONE,
    ROM;

    public boolean isHigherOrEqualPriority(CtrlRole other) {
        return other == null || ordinal() >= other.ordinal();
    }
}
