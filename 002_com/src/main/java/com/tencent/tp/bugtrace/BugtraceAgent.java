/*
 * Lazily creates one shared agent that forwards a reported exception, as a cause line plus its
 * stack, to the native layer under a crash prefix.
 */
package com.tencent.tp.bugtrace;

import com.tencent.tp.NativeBridge;

import java.io.UnsupportedEncodingException;

public class BugtraceAgent {
    private static BugtraceAgent instance = null;

    public static synchronized BugtraceAgent getInstance()
    {
        if (instance == null)
            instance = new BugtraceAgent();
        return instance;
    }

	public void ReportException(String cause, String stack)
	{
		// Both parts must be non-empty, or nothing is sent.
		if(cause == null || cause.length() == 0) return;
		if(stack == null || stack.length() == 0) return;
		String message = "";
		message += "[cause]:" + cause  + "\n";
		message += "[stack]:" + stack;
		try {
			NativeBridge.sendToNative("unitycrash:"+ message);
		} catch (UnsupportedEncodingException e) {
		}
	}
}
