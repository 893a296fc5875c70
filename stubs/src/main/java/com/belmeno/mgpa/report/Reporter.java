// Stand-in for the TGPA SDK's analytics reporter (com.belmeno.mgpa.report.Reporter, sent through
// TDataMaster in the real SDK): records what it is told; tests read `events`.
package com.belmeno.mgpa.report;

import com.belmeno.mgpa.report.entity.EventReportConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Reporter {

    /** One reported event: its name and a copy of its parameters. */
    public static final class Event {
        public final String name;
        public final Map<String, String> params;

        Event(String name, Map<String, String> params) {
            this.name = name;
            this.params = params;
        }
    }

    public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    public static String domain;
    public static String tdmClassName;
    public static EventReportConfig config;
    private static boolean sInit;

    public static synchronized void init(String domain, boolean debug, String tdmClassName) {
        Reporter.domain = domain;
        Reporter.tdmClassName = tdmClassName;
        sInit = true;
    }

    public static synchronized boolean hadInit() {
        return sInit;
    }

    public static void setReportEventConfig(EventReportConfig config) {
        Reporter.config = config;
    }

    /** Records the event unless the report config turns reporting off. */
    public static void report(String eventName, Map<String, String> params) {
        EventReportConfig c = config;
        if (c != null && !c.isEnable()) {
            return;
        }
        events.add(new Event(eventName, params == null ? new HashMap<String, String>() : new HashMap<>(params)));
    }

    /** Test hook: the last event of this name, or null. */
    public static Event last(String eventName) {
        synchronized (events) {
            for (int i = events.size() - 1; i >= 0; i--) {
                if (events.get(i).name.equals(eventName)) {
                    return events.get(i);
                }
            }
        }
        return null;
    }
}
