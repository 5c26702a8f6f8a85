package com.tapsdk.tapad.group;

/**
 * The ad networks the mediation can load from. The value is the network's number in the space
 * config (adn_type); the name completes the adapter class names, e.g.
 * com.tapsdk.tapad.lib_tapadadapter.Tap + "TapAD" + ManagerHolder.
 */
public enum AdNetworkType {
    UNKOWN(0, "Unknown"),
    AD_TAP(1, "TapAD"),
    AD_TT(2, "CSJ"),
    AD_GDT(3, "GDT");

    private final int value;
    private final String name;

    AdNetworkType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /** An unknown value gives UNKOWN. */
    public static AdNetworkType getAdNetworkForValue(int value) {
        for (AdNetworkType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKOWN;
    }
}
