package com.tapsdk.tapad;

/**
 * Whether the ads may be personalised: the default, or personalised ads turned off by the user.
 */
public enum AdModel {
    ADmodel_default(0),
    ADModel_intelligence_advertisement_Off(1);

    private final int number;

    AdModel(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
