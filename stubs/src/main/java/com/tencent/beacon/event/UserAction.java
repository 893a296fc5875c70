/*
 * Stand-in for the beacon analytics SDK's event entry (com.tencent.beacon.event.UserAction): it records each
 * event it is given, in order.
 */
package com.tencent.beacon.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserAction {
    public static final class Event {
        public final String name;
        public final boolean success;
        public final long elapse;
        public final long size;
        public final Map<String, String> params;
        public final boolean realTime;

        Event(String name, boolean success, long elapse, long size, Map<String, String> params, boolean realTime) {
            this.name = name;
            this.success = success;
            this.elapse = elapse;
            this.size = size;
            this.params = params == null ? new HashMap<String, String>() : new HashMap<>(params);
            this.realTime = realTime;
        }
    }

    private static final List<Event> events = new ArrayList<>();

    public static synchronized boolean onUserAction(String name, boolean success, long elapse, long size,
                                                    Map<String, String> params, boolean realTime) {
        events.add(new Event(name, success, elapse, size, params, realTime));
        return true;
    }

    public static synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }
}
