package com.tapsdk.tapad;

/**
 * The kind of network connection sent to the TapAd servers.
 */
public enum ConnectType {
    ConnectType_unknown(0),
    ConnectType_ethernet(1),
    ConnectType_wifi(2),
    ConnectType_mobile(3),
    ConnectType_2G(4),
    ConnectType_3G(5),
    ConnectType_4G(6),
    ConnectType_5G(7);

    private final int number;

    ConnectType(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
