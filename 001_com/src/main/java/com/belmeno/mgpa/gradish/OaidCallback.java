/*
 * Receives the outcome of an asynchronous OAID request as a status code and the value.
 */
package com.belmeno.mgpa.gradish;

public interface OaidCallback {
    void onResult(int code, String oaidValue);
}
