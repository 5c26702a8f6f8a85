package com.tapsdk.tapad;

import org.luaj.vm2.LoadState;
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
public final class Globals extends LuaTable {
    public final org.luaj.vm2.Globals globals;

    public Globals() {
        this(createGlobals());
    }

    private Globals(org.luaj.vm2.Globals globals) {
        super(globals);
        this.globals = globals;
    }

    private static org.luaj.vm2.Globals createGlobals() {
        org.luaj.vm2.Globals globals = new org.luaj.vm2.Globals();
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
        } catch (org.luaj.vm2.LuaError e) {
            throw new LuaError(e.getMessage(), e);
        }
    }

    /** The text of a chunk. */
    public static class StrReader extends StringReader {
        public final String source;

        public StrReader(String source) {
            super(source);
            this.source = source;
        }
    }

    /** A chunk's text as the UTF-8 bytes the compiler reads. */
    public static class UTF8Stream extends InputStream {
        private final InputStream bytes;

        public UTF8Stream(StrReader reader) {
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
