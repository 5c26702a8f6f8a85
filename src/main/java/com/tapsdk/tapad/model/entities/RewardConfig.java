package com.tapsdk.tapad.model.entities;

/**
 * How a reward ad's page behaves: closeStyle 1 shows a close button, 2 a skip button, 3 none;
 * autoCloseOnEnd closes the page when the video ends; changeAdEnabled offers "change ad".
 */
public final class RewardConfig {
    public int closeStyle = 1;
    public boolean autoCloseOnEnd;
    public boolean changeAdEnabled;

    public RewardConfig(TapAdResp$RewardConfig config) {
        if (config == null) {
            return;
        }
        closeStyle = config.getCloseStyle() == 0 ? 1 : config.getCloseStyle();
        autoCloseOnEnd = config.getAutoCloseOnEnd();
        changeAdEnabled = config.getChangeAdEnabled();
    }
}
