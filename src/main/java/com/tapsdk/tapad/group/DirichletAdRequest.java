/*
 * Holds the fixed parameters of one ad load, set by chaining the Builder's with-calls and ending
 * in build(); the other three fields are left out of the builder and stay 0 until other code
 * assigns them.
 */
package com.tapsdk.tapad.group;

/**
 * One load request for an ad space.
 */
public final class DirichletAdRequest {
    public final long spaceId;
    public final String userId;
    public final String rewardName;
    public final int rewardAmount;
    /**
     * Set after build, not by the builder: these and minaId start at 0.
     */
    public int expressViewAcceptedWidth;
    public int expressViewAcceptedHeight;
    public long minaId;

    private DirichletAdRequest(Builder builder) {
        this.spaceId = builder.spaceId;
        this.userId = builder.userId;
        this.rewardName = builder.rewardName;
        this.rewardAmount = builder.rewardAmount;
    }

    public static final class Builder {
        private long spaceId;
        /**
         * Starts as "", so a request built without withUserId or withRewardName carries empty
         * strings; passing null to either stores null.
         */
        private String userId = "";
        private String rewardName = "";
        private int rewardAmount;

        public Builder withSpaceId(long spaceId) {
            this.spaceId = spaceId;
            return this;
        }

        public Builder withUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder withRewardName(String rewardName) {
            this.rewardName = rewardName;
            return this;
        }

        public Builder withRewardAmount(int rewardAmount) {
            this.rewardAmount = rewardAmount;
            return this;
        }

        /**
         * Each call makes a new request from the builder's current values, so one builder can
         * build several requests.
         */
        public DirichletAdRequest build() {
            return new DirichletAdRequest(this);
        }
    }
}
