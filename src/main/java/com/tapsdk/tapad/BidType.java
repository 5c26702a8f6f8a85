package com.tapsdk.tapad;

/**
 * How a code bit competes: by its fixed price in order (waterfall), by a real-time bid, or as
 * the fallback loaded only when nothing else filled (reveal). The value is the space config's
 * bid_type.
 */
public enum BidType {
    WATERFALL(1),
    RTB(2),
    REVEAL(3);

    public final int value;

    BidType(int value) {
        this.value = value;
    }
}
