/*
 * Puts a process-wide uncaught-exception handler in front of the default handler that was already
 * set, reports each crash to the native layer, then hands the crash on. Setup keeps the previous
 * handler in one of two fields, one for the platform's built-in handler and one for any other.
 * Installing is skipped when there was no previous handler or when it is already this class.
 */
package com.tencent.tp.bugtrace;

import android.util.Log;

import com.tencent.tp.NativeBridge;

import java.io.UnsupportedEncodingException;

public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler mOtherExceptionHandler;
    private Thread.UncaughtExceptionHandler mSystemExceptionHandler;

    public synchronized final void setupUncaughtExceptionHandler() {
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        if (old == null) {
            return;
        }
        
        String ThisClassName = this.getClass().getName();
        String OldClassName = old.getClass().getName();
        Log.d("bugtrace", "ExceptionHandler class Name:" + OldClassName);
        Log.d("bugtrace", "ExceptionHandler class Name:" + ThisClassName);
        // The check compares class names, so a second instance of this class is not chained behind
        // the first.
        if (ThisClassName.equals(OldClassName))
            return;


        if ("com.android.internal.os.RuntimeInit$UncaughtHandler".equals(OldClassName)) {
            mSystemExceptionHandler = old;
        } else {
            mOtherExceptionHandler = old;
        }

        /* set our uncaught exception handler */
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
    	
    	Thread.UncaughtExceptionHandler dest;
        
    	if (null != mOtherExceptionHandler)
    		dest = mOtherExceptionHandler;
    	else if (null != mSystemExceptionHandler)
    		dest = mSystemExceptionHandler;
    	else
    		dest = null;
    	
    	// Putting back the previous default handler before reporting means later uncaught
    	// exceptions go straight to it instead of through this one again.
    	if (null != dest) {
            Thread.setDefaultUncaughtExceptionHandler(dest);
    	}
        
        String message = "";
        {
            message += "[cause]:" + ex.toString() + "\n";
            message += "[stack]:";
    
            String stack = "";
        	// Only the thrown object's own frames are listed, not those of its causes.
        	StackTraceElement[] stack_element = ex.getStackTrace();
    		for(int i=0;i<stack_element.length;i++) {
				stack += String.format("[%02d]",i) + stack_element[i].toString() + "\n";
    		}
            message += stack;
        }
        
        try {
        	NativeBridge.sendToNative("jcrash:"+ message);
    	} catch (UnsupportedEncodingException e) {
    	}

        // A non-platform handler takes priority over the platform one, and with neither the
        // process is killed so it does not keep running after the crash.
        if (mOtherExceptionHandler != null)
        	mOtherExceptionHandler.uncaughtException(thread, ex);
        else if (mSystemExceptionHandler != null)
        	mSystemExceptionHandler.uncaughtException(thread, ex);
        else
            android.os.Process.killProcess(android.os.Process.myPid());
    }
}
