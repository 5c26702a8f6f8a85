package com.tapsdk.tapad;

/**
 * Stops RewardTimer's countdown, keeping the time left for the next start.
 */
public final class TimerStopEvent extends TimerEvent {
}
