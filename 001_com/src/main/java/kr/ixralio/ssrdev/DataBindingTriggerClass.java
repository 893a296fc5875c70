/*
 * Declares an empty public class; the annotation suppresses unused-code warnings.
 */
package kr.ixralio.ssrdev;

@SuppressWarnings("unused")
public class DataBindingTriggerClass {

}
