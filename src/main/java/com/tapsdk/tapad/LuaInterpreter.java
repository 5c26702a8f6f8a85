package com.tapsdk.tapad;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LoadState;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.compiler.LuaC;
import org.luaj.vm2.lib.Bit32Lib;
import org.luaj.vm2.lib.PackageLib;
import org.luaj.vm2.lib.StringLib;
import org.luaj.vm2.lib.TableLib;
import org.luaj.vm2.lib.jse.JseBaseLib;
import org.luaj.vm2.lib.jse.JseMathLib;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

/**
 * The global table of the SDK's Lua engine, which loads and compiles chunks. Scripts get the
 * base, package, bit32, table, string and math libraries; no io, os or Java access.
 */
public final class LuaInterpreter extends LuaTable {
    public final Globals globals;

    public LuaInterpreter() {
        this(createGlobals());
    }

    private LuaInterpreter(Globals globals) {
        super(globals);
        this.globals = globals;
    }

    private static Globals createGlobals() {
        Globals globals = new Globals();
        globals.load(new JseBaseLib());
        globals.load(new PackageLib());
        globals.load(new Bit32Lib());
        globals.load(new TableLib());
        globals.load(new StringLib());
        globals.load(new JseMathLib());
        LoadState.install(globals);
        LuaC.install(globals);
        return globals;
    }

    /**
     * Compiles a chunk; mode "t" accepts source text only. The chunk is a function with env as
     * its environment.
     */
    public LuaValue load(InputStream stream, String chunkName, String mode, LuaTable env) {
        try {
            return wrap(globals.load(stream, chunkName, mode, env.peer));
        } catch (LuaError e) {
            throw new LuaException(e.getMessage(), e);
        }
    }

    /** The text of a chunk. */
    public static class ScriptReader extends StringReader {
        public final String source;

        public ScriptReader(String source) {
            super(source);
            this.source = source;
        }
    }

    /** A chunk's text as the UTF-8 bytes the compiler reads. */
    public static class ScriptStream extends InputStream {
        private final InputStream bytes;

        public ScriptStream(ScriptReader reader) {
            this.bytes = new ByteArrayInputStream(reader.source.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public int read() throws IOException {
            return bytes.read();
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            return bytes.read(buffer, offset, length);
        }
    }
}
