package com.tapsdk.tapad;

/**
 * An experiment the global config puts this device in, and its group.
 */
public final class ExperimentEntry {
    public final String key;
    public final String value;

    public ExperimentEntry(String key, String value) {
        this.key = key == null ? "" : key;
        this.value = value == null ? "" : value;
    }
}
