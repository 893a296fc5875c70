/*
 * Stand-in for the Lua engine's side of org.cocos2dx.lua.Utils.callLua (a native method of the engine
 * library), as a Robolectric shadow: it records each call the way the engine would receive it.
 */
package org.cocos2dx.lua;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

@Implements(Utils.class)
public class ShadowUtils {
    /** callLua calls in order: {func, luafile, args, s1, s2, s3}. */
    public static final List<Object[]> luaCalls = new ArrayList<>();

    @Implementation
    protected static synchronized void callLua(int func, String luafile, int args, String s1, String s2, String s3) {
        luaCalls.add(new Object[] {func, luafile, args, s1, s2, s3});
    }

    @Resetter
    public static synchronized void reset() {
        luaCalls.clear();
    }
}
