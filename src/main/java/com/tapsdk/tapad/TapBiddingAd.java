package com.tapsdk.tapad;

import java.util.HashMap;
import java.util.Map;

/**
 * A TapAd ad as the mediation bids with it: its price (fen) and the verdict on it.
 */
public interface TapBiddingAd {
    long getPrice();

    void sendWinNotification(Map<String, Object> winInfo);

    void sendLossNotification(Map<String, Object> lossInfo);

    /** The mediation's win: the price paid and its encrypted form. */
    default void sendWin(long price, String bbb) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("price", price);
        extra.put("bbb", bbb);
        sendWinNotification(extra);
    }

    /** The mediation's loss: outbid (1) by the winner's price, with the mediation's reason. */
    default void sendLoss(long price, String reason, String winner) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("price", price);
        extra.put("lose_reason", 1);
        extra.put("loss_reason_name", reason);
        extra.put("winner", winner);
        sendLossNotification(extra);
    }
}
