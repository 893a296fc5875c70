/*
 * Carries one stage's result code, where 0 means success, and its output as either an object or
 * raw bytes.
 */
package com.tencent.grobot.presenter.transport;

public class OutContext {
    public int result;
    public String resultMsg;
    public Object outContext;
    public byte[] outData;

    public OutContext(int result,Object context){
        this.result = result;
        this.outContext = context;
    }

    public OutContext(int result,byte[] data){
        this.result = result;
        this.outData = data;
    }
}
