package com.tapsdk.tapad;

/**
 * What RewardTimer is told: an ad to count down for (RewardTimer.AdInfoEvent), or to stop.
 */
public class TimerEvent {
}
