/*
 * Wraps a LuaJ function value so it can be called through LuaValue.call.
 */
package com.tapsdk.tapad;

/**
 * A Lua function.
 */
public final class LuaFunction extends LuaValue {
    public LuaFunction(org.luaj.vm2.LuaValue peer) {
        super(peer);
    }
}
