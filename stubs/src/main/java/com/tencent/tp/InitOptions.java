/* Stand-in for the TP anti-cheat SDK's init options (com.tencent.tp.InitOptions): keeps each option string applied. */
package com.tencent.tp;

import java.util.ArrayList;
import java.util.List;

public class InitOptions {
    public static final List<String> applied = new ArrayList<>();

    public static synchronized void apply(String options) {
        applied.add(options);
    }
}
