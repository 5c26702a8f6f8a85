package com.tapsdk.tapad;

/**
 * An error raised while loading or running Lua.
 */
public final class LuaException extends RuntimeException {
    public LuaException(String message) {
        super(message);
    }

    public LuaException(String message, Throwable cause) {
        super(message, cause);
    }
}
