// Stand-in for the CSJ (Pangle) ad SDK's client bidding: the media tells the ad whether it won
// (at what price) or lost. Its own price is in the ad's media extra info, under "price".
package com.bytedance.sdk.openadsdk;

public interface TTClientBidding {
    void win(Double auctionPrice);

    void loss(Double auctionPrice, String lossReason, String winBidder);
}
