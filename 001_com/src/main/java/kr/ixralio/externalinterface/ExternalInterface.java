/*
 * Declares native entry points that take a name with a string argument or a handler;
 * onInvocationResult passes back a result and error for a long ticket, the type handlers receive.
 */
package kr.ixralio.externalinterface;

import android.app.Activity;

public class ExternalInterface {

    /**
     * Empty body, so calling it has no effect.
     */
    public static void Initialize(Activity mainContext) { }

    public static native void subscribe(String eventName, ExternalInterfaceHandler handler);
    public static native void setHandler(String methodName, ExternalInterfaceHandler handler);
    public static native void handlerCall(String methodName, String argument);
    public static native void runCustomEvent(String eventName, String argument);
    public static native void onInvocationResult(long invocationTicket, String result, String error);

}
