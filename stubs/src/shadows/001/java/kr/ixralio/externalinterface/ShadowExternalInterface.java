/*
 * Stand-in for the script engine: the native side of kr.ixralio.externalinterface.ExternalInterface, as a
 * Robolectric shadow. It keeps the handlers that Java registers (setHandler, subscribe), lets a start or a
 * test call them as script does (invoke: name, argument, a new ticket), and records what Java sends back
 * (onInvocationResult, runCustomEvent, handlerCall).
 */
package kr.ixralio.externalinterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(ExternalInterface.class)
public class ShadowExternalInterface {
    public static final Map<String, ExternalInterfaceHandler> handlers = new HashMap<>();
    public static final Map<String, ExternalInterfaceHandler> subscribers = new HashMap<>();
    /** onInvocationResult calls: ticket -> {result, error}. */
    public static final Map<Long, String[]> results = new HashMap<>();
    /** runCustomEvent calls, {eventName, argument} in order. */
    public static final List<String[]> events = new ArrayList<>();
    /** handlerCall calls, {methodName, argument} in order. */
    public static final List<String[]> handlerCalls = new ArrayList<>();
    private static long nextTicket = 1;

    @Implementation
    protected static synchronized void subscribe(String eventName, ExternalInterfaceHandler handler) {
        subscribers.put(eventName, handler);
    }

    @Implementation
    protected static synchronized void setHandler(String methodName, ExternalInterfaceHandler handler) {
        handlers.put(methodName, handler);
    }

    @Implementation
    protected static synchronized void handlerCall(String methodName, String argument) {
        handlerCalls.add(new String[] {methodName, argument});
    }

    @Implementation
    protected static synchronized void runCustomEvent(String eventName, String argument) {
        events.add(new String[] {eventName, argument});
    }

    @Implementation
    protected static synchronized void onInvocationResult(long invocationTicket, String result, String error) {
        results.put(invocationTicket, new String[] {result, error});
    }

    /** Script calls a registered method; returns the ticket its result comes back under. */
    public static long invoke(String methodName, String argument) {
        ExternalInterfaceHandler handler;
        long ticket;
        synchronized (ShadowExternalInterface.class) {
            handler = handlers.get(methodName);
            ticket = nextTicket++;
        }
        if (handler == null) {
            throw new IllegalStateException("no handler for " + methodName);
        }
        handler.run(ticket, methodName, argument);
        return ticket;
    }

    /** The result sent back for a ticket, or null while there is none. */
    public static synchronized String resultOf(long ticket) {
        String[] r = results.get(ticket);
        return r == null ? null : r[0];
    }

    /**
     * The JSON answer sent back for a ticket, or null while there is none. The shell's callers send
     * onInvocationResult(ticket, method name, JSON answer), so the answer is the third argument.
     */
    public static synchronized String answerOf(long ticket) {
        String[] r = results.get(ticket);
        return r == null ? null : r[1];
    }

    /** The argument of the last event of that name, or null. */
    public static synchronized String lastEvent(String eventName) {
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i)[0].equals(eventName)) {
                return events.get(i)[1];
            }
        }
        return null;
    }

    @Resetter
    public static synchronized void reset() {
        handlers.clear();
        subscribers.clear();
        results.clear();
        events.clear();
        handlerCalls.clear();
    }
}
