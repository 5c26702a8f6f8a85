/*
 * Wraps a LuaJ table, as returned by LuaValue.wrap and checkTable.
 */
package com.tapsdk.tapad;

/**
 * A Lua table.
 */
public class LuaTable extends LuaValue {
    public LuaTable(org.luaj.vm2.LuaTable peer) {
        super(peer);
    }
}
