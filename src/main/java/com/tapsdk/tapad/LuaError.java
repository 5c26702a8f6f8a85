package com.tapsdk.tapad;

/**
 * An error raised while loading or running Lua.
 */
public final class LuaError extends RuntimeException {
    public LuaError(String message) {
        super(message);
    }

    public LuaError(String message, Throwable cause) {
        super(message, cause);
    }
}
