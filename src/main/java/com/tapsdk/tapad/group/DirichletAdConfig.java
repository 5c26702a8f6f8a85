/*
 * Immutable settings built through the nested Builder: each setter stores one value and returns
 * the builder for chaining, and build copies the values into final fields. Values left unset
 * default to media id 0, an empty name, key and client id, debug off, a controller that allows
 * everything, and shake on. The Builder has no setter for tapClientId or shakeEnabled, so every
 * built config carries those defaults.
 */
package com.tapsdk.tapad.group;

/**
 * The media's settings for the mediation SDK, built once and handed to DirichletSdk.init.
 */
public final class DirichletAdConfig {
    public final long mMediaId;
    public final String mMediaName;
    public final String mMediaKey;
    public final boolean mIsDebug;
    public final DirichletAdCustomController mCustomController;
    public final String mTapClientId;
    public final boolean shakeEnabled;

    private DirichletAdConfig(Builder builder) {
        this.mMediaId = builder.mediaId;
        this.mMediaName = builder.mediaName;
        this.mMediaKey = builder.mediaKey;
        this.mIsDebug = builder.isDebug;
        this.mCustomController = builder.customController;
        this.mTapClientId = builder.tapClientId;
        this.shakeEnabled = builder.shakeEnabled;
    }

    public static final class Builder {
        private long mediaId;
        private String mediaName = "";
        private String mediaKey = "";
        private boolean isDebug;
        /**
         * The base controller answers true to every question, so nothing is refused unless the
         * media passes its own subclass.
         */
        private DirichletAdCustomController customController = new DirichletAdCustomController();
        private String tapClientId = "";
        private boolean shakeEnabled = true;

        public Builder withMediaId(long mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public Builder withMediaName(String mediaName) {
            this.mediaName = mediaName;
            return this;
        }

        public Builder withMediaKey(String mediaKey) {
            this.mediaKey = mediaKey;
            return this;
        }

        public Builder enableDebug(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        public Builder withCustomController(DirichletAdCustomController customController) {
            this.customController = customController;
            return this;
        }

        public DirichletAdConfig build() {
            return new DirichletAdConfig(this);
        }
    }
}
