/*
 * Stand-in for the cocos2d-x Lua bridge (org.cocos2dx.lib.Cocos2dxLuaJavaBridge): Lua registers functions by
 * name, and Java calls them with a string. The stand-in keeps the registered functions and records calls.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Cocos2dxLuaJavaBridge {
    public interface LuaFunction {
        void call(String value);
    }

    private static final Map<Integer, LuaFunction> sFunctions = new HashMap<>();
    /** Every call as {functionId, value}, in order. */
    public static final List<Object[]> sCalls = new ArrayList<>();
    private static int sNextId = 1;

    /** What Lua does when it hands a function to Java: the id Java then calls it by. */
    public static synchronized int registerLuaFunction(LuaFunction function) {
        sFunctions.put(sNextId, function);
        return sNextId++;
    }

    public static synchronized int callLuaFunctionWithString(int luaFunctionId, String value) {
        sCalls.add(new Object[] {luaFunctionId, value});
        LuaFunction function = sFunctions.get(luaFunctionId);
        if (function != null) {
            function.call(value);
        }
        return 0;
    }

    public static synchronized int releaseLuaFunction(int luaFunctionId) {
        sFunctions.remove(luaFunctionId);
        return 0;
    }
}
