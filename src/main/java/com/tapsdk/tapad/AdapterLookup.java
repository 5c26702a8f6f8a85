/*
 * Contract for checking whether an Encodable adapter exists for a class, and fetching it.
 */
package com.tapsdk.tapad;

public interface AdapterLookup {

    public boolean hasAdapter(Class<?> type);

    public Encodable getAdapter(Class<?> type);

}
