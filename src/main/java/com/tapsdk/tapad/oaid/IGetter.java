package com.tapsdk.tapad.oaid;

/**
 * The answer of an OAID lookup.
 */
public interface IGetter {
    void onOAIDGetComplete(String oaid);

    void onOAIDGetError(Exception e);
}
