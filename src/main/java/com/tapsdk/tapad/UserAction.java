package com.tapsdk.tapad;

/**
 * One action of a media's user, as UserActionReporter reports it: its type, when it happened (ms
 * since the epoch), its amount and whether the user won.
 */
public final class UserAction {
    public final int actionType;
    public final long actionTime;
    public final long amount;
    public final boolean winStatus;

    public UserAction(int actionType, long actionTime, long amount, boolean winStatus) {
        this.actionType = actionType;
        this.actionTime = actionTime;
        this.amount = amount;
        this.winStatus = winStatus;
    }
}
