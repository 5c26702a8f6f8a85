package com.tapsdk.tapad;

import org.luaj.vm2.LuaValue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The process's Lua engine and the script functions loaded into it, by name.
 */
public final class LuaRuntimeHolder {
    private static volatile LuaRuntimeHolder instance;

    public final Globals globals = new Globals();
    public final Map<String, com.tapsdk.tapad.LuaValue> scripts = new ConcurrentHashMap<>();

    public static LuaRuntimeHolder getInstance() {
        if (instance == null) {
            synchronized (LuaRuntimeHolder.class) {
                if (instance == null) {
                    instance = new LuaRuntimeHolder();
                }
            }
        }
        return instance;
    }

    /** Creates the engine ahead of the first script. */
    public static void init() {
        getInstance();
    }

    /**
     * A Java value as Lua sees it: maps become tables with string keys, lists 1-based arrays,
     * numbers, strings and booleans stay what they are, null is nil and anything else its string.
     */
    public static com.tapsdk.tapad.LuaValue toLuaValue(Object value) {
        return com.tapsdk.tapad.LuaValue.wrap(toPeer(value));
    }

    private static LuaValue toPeer(Object value) {
        if (value == null) return LuaValue.NIL;
        if (value instanceof Map) {
            org.luaj.vm2.LuaTable table = new org.luaj.vm2.LuaTable();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                table.set(String.valueOf(entry.getKey()), toPeer(entry.getValue()));
            }
            return table;
        }
        if (value instanceof List) {
            org.luaj.vm2.LuaTable table = new org.luaj.vm2.LuaTable();
            int index = 1;
            for (Object item : (List<?>) value) {
                table.set(index++, toPeer(item));
            }
            return table;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return LuaValue.valueOf(((Number) value).intValue());
        if (value instanceof Number) return LuaValue.valueOf(((Number) value).doubleValue());
        if (value instanceof Boolean) return LuaValue.valueOf((Boolean) value);
        return LuaValue.valueOf(String.valueOf(value));
    }
}
