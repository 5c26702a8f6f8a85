/*
 * Carries the bidding script as a protobuf-lite message of four fields. newBuilder and the static
 * setters fill it, the getters read each field, writeTo serializes fields 1 to 4, and mergeFrom
 * parses them back. A message whose fields are absent from the input keeps empty strings and
 * zeros, so reading an empty message yields an empty script and entry rather than null.
 */
package com.tapsdk.tapad.group.entities;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import java.io.IOException;

/**
 * The bidding script: its Lua source, the name of the function it defines (entry), how long it stays valid (cache_ttl, seconds) and how long one run may take (timeout, ms).
 */
public final class DirichletSdk$LuaScriptResponse extends GeneratedMessageLite {
    /**
     * Shared by every caller of getDefaultInstance. The static setters write in place, so setting
     * a field on it would change it for all of them.
     */
    private static final DirichletSdk$LuaScriptResponse DEFAULT_INSTANCE = new DirichletSdk$LuaScriptResponse();

    private String script = "";
    private String entry = "";
    /**
     * Because cacheTtl is in seconds and timeout in milliseconds, the same number means different
     * spans: 30 here is 30 s, while a timeout of 30 is 0.03 s.
     */
    private long cacheTtl = 0;
    private long timeout = 0;

    public static DirichletSdk$LuaScriptResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new DirichletSdk$LuaScriptResponse());
    }

    public String getScript() {
        return script;
    }

    public static void setScript(DirichletSdk$LuaScriptResponse message, String value) {
        message.script = value;
    }

    public String getEntry() {
        return entry;
    }

    public static void setEntry(DirichletSdk$LuaScriptResponse message, String value) {
        message.entry = value;
    }

    public long getCacheTtl() {
        return cacheTtl;
    }

    public static void setCacheTtl(DirichletSdk$LuaScriptResponse message, long value) {
        message.cacheTtl = value;
    }

    public long getTimeout() {
        return timeout;
    }

    public static void setTimeout(DirichletSdk$LuaScriptResponse message, long value) {
        message.timeout = value;
    }

    @Override
    protected GeneratedMessageLite newMutableInstance() {
        return new DirichletSdk$LuaScriptResponse();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        writeString(output, 1, script);
        writeString(output, 2, entry);
        writeInt64(output, 3, cacheTtl);
        writeInt64(output, 4, timeout);
    }

    @Override
    public void mergeFrom(CodedInputStream input) throws IOException {
        // Stops when readTag returns 0, and a field number above 4 is skipped. The script and
        // entry must be valid UTF-8, or readStringRequireUtf8 throws.
        for (int tag; (tag = input.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                case 1: script = input.readStringRequireUtf8(); break;
                case 2: entry = input.readStringRequireUtf8(); break;
                case 3: cacheTtl = input.readInt64(); break;
                case 4: timeout = input.readInt64(); break;
                default: input.skipField(tag);
            }
        }
    }
}
