/*
 * Maps a call-mode string to one of three constants, and any unrecognised string falls back to
 * PERIODIC.
 */
package com.belmeno.mgpa.bgdownload;

public enum CallMode {
    INSTALL("install"),
    UPDATE("update"),
    PERIODIC("periodic"),
    ;

    public final String value;

    CallMode(String value) {
        this.value = value;
    }

    /**
     * The match is exact and case-sensitive, and null also yields PERIODIC because equals is
     * called on the constant's literal.
     */
    public static CallMode fromStr(String value) {
        if (INSTALL.value.equals(value)) {
            return INSTALL;
        }
        else if (UPDATE.value.equals(value)) {
            return UPDATE;
        }
        else {
            return PERIODIC;
        }
    }
}
