/*
 * Starts crash tracing once per process and builds Java stack dumps as text for the native layer.
 * setupBugtrace first sends the native side a private app directory for crash files, then installs
 * the Java uncaught-exception handler, and the flag stops a second call from doing either again.
 * Every dump lists each frame as a padded index followed by the frame, one per line, and prefixes
 * the whole text with a tag naming the kind of dump.
 */
package com.tencent.tp.bugtrace;

import android.content.Context;

import com.tencent.tp.NativeBridge;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.Thread.State;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class SetupBugtrace {
    private static boolean mInitialized = false;
    private static UncaughtExceptionHandler mExceptionHandler;
    
    public static void initBugtrace() {
        mExceptionHandler = new UncaughtExceptionHandler();
        mExceptionHandler.setupUncaughtExceptionHandler();
    }
	
    
    public static void initNativeBugtrace(Context context) {
    	// Mode 0 requests a directory private to the app, and its absolute path is then passed to
    	// native code in a text command.
    	File doc = context.getDir("Bugtrace", 0);
		if (!doc.exists())
			doc.mkdirs();
		
		/* pass the crash directory to the native layer */
		String crash_bin_path = doc.getAbsolutePath();
		String message = "call init_bugtrace:"+crash_bin_path;
		try {
			NativeBridge.sendToNative(message);
		} catch (UnsupportedEncodingException e) {
		}
	}
    
    public static String GetCurrentThreadStack() {
    	String stack = "";
    	StackTraceElement[] stack_element = Thread.currentThread().getStackTrace();
		for(int i=0;i<stack_element.length;i++) {
				// %02d pads to at least two digits: index 7 gives [07], while index 123 gives
				// [123].
				stack += String.format("[%02d]",i) + stack_element[i].toString() + "\n";
		}
		return stack;
    }
    
    public static void SendAllThreadStackToNative() throws UnsupportedEncodingException {

    	String stack = "";

        Map<Thread, StackTraceElement[]> stTraces;
        stTraces = Thread.getAllStackTraces();
        // Threads are grouped by their state so the dump can list them state by state.
        Map<State, Map<Thread,StackTraceElement[]>> threadHashMap = new HashMap<State, Map<Thread,StackTraceElement[]>>();
        if (stTraces != null) {
            for(Entry<Thread, StackTraceElement[]> entry : stTraces.entrySet()) {
                Thread thread = entry.getKey();
                State state = thread.getState();
                StackTraceElement[] trace = entry.getValue();
                Map<Thread, StackTraceElement[]> list = threadHashMap.get(state);
                if(list == null) {
                    list = new HashMap<Thread, StackTraceElement[]>();
                    threadHashMap.put(state, list);
                }
                list.put(thread, trace);
            }
        }

	    // Walking State.values() gives a fixed order, NEW first and TERMINATED last, and a state
	    // with no threads gets no header.
	    for(State st: State.values()) {
            Map<Thread, StackTraceElement[]> list = threadHashMap.get(st);
            if(list != null) {
                Iterator<Entry<Thread, StackTraceElement[]>> itr = list.entrySet().iterator();
                // The header names the state and its thread count, for example ===Thread
                // state:RUNNABLE(3).
                stack += "===Thread state:" + st.name() + "(" + list.size() + ")\n";
                while(itr.hasNext()) {
                    Entry<Thread, StackTraceElement[]> it = itr.next();
                    Thread thread = it.getKey();
                    StackTraceElement[] stacktrace = it.getValue();
                    // A thread with a null trace is still counted in the header but gets no
                    // section of its own.
                    if(stacktrace != null) {
                        stack += "---thread:" + thread.getId()+":"+thread.getName() + "\n";
                        StackTraceElement[] stack_element = stacktrace;
                        for(int i=0;i<stack_element.length;i++) {
                            stack += String.format("[%02d]",i) + stack_element[i].toString() + "\n";
                        }
                    }
                }
            }
        }
        
        stack = "jthread:" + stack;
        // Unlike the other senders here, an encoding failure is thrown to the caller instead of
        // being ignored.
        NativeBridge.sendToNative(stack);
    }
    
    public static void SendCurrentThreadStackToNative() {
      	String message = "";
    	String stack = "";
    	message += "Thread:" + Thread.currentThread().getId()+":"+Thread.currentThread().getName()+"\n";
    	stack = "";
    	StackTraceElement[] stack_element = Thread.currentThread().getStackTrace();
		for(int i=0;i<stack_element.length;i++) {
				stack += String.format("[%02d]",i) + stack_element[i].toString() + "\n";
		}
   		message += stack;
   		
    	try {
			NativeBridge.sendToNative("jstack:"+message);
		} catch (UnsupportedEncodingException e) {
		}
    }
    
	public static void setupBugtrace(Context context) {
        if (mInitialized) {
            return;
        }
        // The flag is set before the setup steps run, so a repeat call returns at once even if a
        // step failed partway.
        mInitialized = true;

        // Native init runs before the Java handler is installed, so the crash directory path
        // reaches native code first.
        initNativeBugtrace(context);
        initBugtrace();
	}
}
