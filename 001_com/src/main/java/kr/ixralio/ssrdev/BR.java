/*
 * Holds one int constant, _all, fixed at zero, nothing else.
 */
package kr.ixralio.ssrdev;

public class BR {
  public static final int _all = 0;
}
