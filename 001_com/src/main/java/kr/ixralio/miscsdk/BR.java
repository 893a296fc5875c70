/*
 * Holds one int constant, zero, named _all.
 */
package kr.ixralio.miscsdk;

public class BR {
    public static final int _all = 0;
}
