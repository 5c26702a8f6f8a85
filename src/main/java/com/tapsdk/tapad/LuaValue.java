package com.tapsdk.tapad;


/**
 * A Lua value as the SDK reads it. The Lua engine is LuaJ (org.luaj.vm2): each value wraps
 * LuaJ's own, and Lua errors come out as LuaError.
 */
public class LuaValue {
    public final org.luaj.vm2.LuaValue peer;

    protected LuaValue(org.luaj.vm2.LuaValue peer) {
        this.peer = peer;
    }

    /** Tables and functions get their own classes. */
    public static LuaValue wrap(org.luaj.vm2.LuaValue peer) {
        if (peer.istable()) {
            return new LuaTable(peer.checktable());
        }
        if (peer.isfunction()) {
            return new LuaFunction(peer);
        }
        return new LuaValue(peer);
    }

    public static LuaValue valueOf(String value) {
        return new LuaValue(org.luaj.vm2.LuaValue.valueOf(value));
    }

    public LuaValue call() {
        try {
            return wrap(peer.call());
        } catch (org.luaj.vm2.LuaError e) {
            throw new LuaError(e.getMessage(), e);
        }
    }

    public LuaValue call(LuaValue argument) {
        try {
            return wrap(peer.call(argument.peer));
        } catch (org.luaj.vm2.LuaError e) {
            throw new LuaError(e.getMessage(), e);
        }
    }

    public boolean isTable() {
        return peer.istable();
    }

    public boolean isFunction() {
        return peer.isfunction();
    }

    public boolean isNil() {
        return peer.isnil();
    }

    /** Lua truth: everything but nil and false is true. */
    public boolean toBoolean() {
        return peer.toboolean();
    }

    public LuaTable checkTable() {
        if (!peer.istable()) {
            throw new LuaError("table expected, got " + peer.typename());
        }
        return (LuaTable) wrap(peer);
    }

    /** Indexes the value, through its metatable's __index when it has one. */
    public LuaValue get(LuaValue key) {
        try {
            return wrap(peer.get(key.peer));
        } catch (org.luaj.vm2.LuaError e) {
            throw new LuaError(e.getMessage(), e);
        }
    }

    public LuaValue get(int index) {
        try {
            return wrap(peer.get(index));
        } catch (org.luaj.vm2.LuaError e) {
            throw new LuaError(e.getMessage(), e);
        }
    }

    /** Indexes the value without its metatable. */
    public LuaValue rawGet(LuaValue key) {
        try {
            return wrap(peer.rawget(key.peer));
        } catch (org.luaj.vm2.LuaError e) {
            throw new LuaError(e.getMessage(), e);
        }
    }

    /** The metatable, or null when there is none. */
    public LuaValue getMetatable() {
        org.luaj.vm2.LuaValue metatable = peer.getmetatable();
        return metatable == null ? null : wrap(metatable);
    }

    /** The length operator (#). */
    public int length() {
        try {
            return peer.length();
        } catch (org.luaj.vm2.LuaError e) {
            throw new LuaError(e.getMessage(), e);
        }
    }

    /** Lua's tostring of the value. */
    public String toJavaString() {
        return peer.tojstring();
    }

    /** The value as a number, truncated; 0 when it is not a number. */
    public long toLong() {
        return peer.tolong();
    }
}
