package com.tapsdk.tapad;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The shown ads' callbacks, by the id the ad page gets as its "c_id" extra: the page reports what
 * happens on it through the callback registered under that id.
 */
public final class AdCallbackRegistry {
    public static final Map<Integer, AdCallback> callbacks = new ConcurrentHashMap<>();

    public interface AdCallback {
        /** The ad this callback reports for (a changed ad replaces it). */
        void setAd(TapRewardVideoAd ad);

        void onSkip();

        void onVideoError();

        /** The user asks for another ad; the session hears whether one was shown. */
        void onChangeAd(ChangeAdSession session);

        void onClick(ClickEvent event);

        void onClose(CloseEvent event);

        void onShow(ShowEvent event);

        void onValidShow(ValidShowEvent event);

        void onRewardVerify(int rewardAmount, String rewardName);

        void onVideoComplete();
    }
}
