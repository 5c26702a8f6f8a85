package com.tapsdk.tapad;

/**
 * The kind of device sent to the TapAd servers.
 */
public enum DeviceType {
    DeviceType_mobile(1),
    DeviceType_pad(2);

    private final int number;

    DeviceType(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
