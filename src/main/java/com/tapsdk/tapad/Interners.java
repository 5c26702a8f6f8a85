/*
 * Provides a shared instance holding a pool that keeps one canonical StringValue per equal value.
 */
package com.tapsdk.tapad;

import java.util.Hashtable;

public final class Interners extends InternerBase {
    public static final Interners instance = new Interners();

    public static final class InternPool {
        public final Hashtable<StringValue, StringValue> table;
        public int count;
        public InternPool() {
            this.table = new Hashtable<StringValue, StringValue>();
            this.count = 0;
        }

        // Returns the pooled instance equal to value, adding value when none is pooled yet
        public final StringValue intern(StringValue value) {
            // Lookup depends on StringValue's equals and hashCode; the first value stored for a
            // key is returned on all later calls.
            StringValue existing = this.table.get(value);
            if (existing != null) return existing;
            this.table.put(value, value);
            return value;
        }
    }
}
