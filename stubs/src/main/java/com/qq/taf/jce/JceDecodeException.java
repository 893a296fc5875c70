/*
 * Stand-in for the JCE (TAF) runtime's decode error (com.qq.taf.jce.JceDecodeException): a required tag
 * is missing or a field holds another type than the reader asks for.
 */
package com.qq.taf.jce;

public class JceDecodeException extends RuntimeException {
    public JceDecodeException(String message) {
        super(message);
    }
}
