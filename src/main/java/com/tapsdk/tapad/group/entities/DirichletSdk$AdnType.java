package com.tapsdk.tapad.group.entities;

/**
 * The ad network of a code bit; the numbers are those of AdNetworkType.
 */
public enum DirichletSdk$AdnType {
    ADN_UNKNOWN(0),
    ADN_TAP(1),
    ADN_CSJ(2),
    ADN_GDT(3);

    private final int number;

    DirichletSdk$AdnType(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    /** Numbers this SDK does not know read as ADN_UNKNOWN. */
    public static DirichletSdk$AdnType forNumber(int number) {
        for (DirichletSdk$AdnType type : values()) {
            if (type.number == number) {
                return type;
            }
        }
        return ADN_UNKNOWN;
    }
}
