package com.tapsdk.tapad.model.entities;

/**
 * An HTTP header the ad asks its monitor URLs to be requested with.
 */
public final class DynamicHeader {
    public final String name;
    public final String value;

    public DynamicHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
