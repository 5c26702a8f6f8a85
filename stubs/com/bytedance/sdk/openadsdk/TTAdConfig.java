// Stand-in for the CSJ (Pangle) ad SDK's init config: the app it is started for.
package com.bytedance.sdk.openadsdk;

/**
 * Keeps only an app id, an app name and a debug flag, while the SDK's own builder takes many more
 * settings.
 */
public final class TTAdConfig {
    private final String appId;
    private final String appName;
    private final boolean debug;

    private TTAdConfig(Builder builder) {
        this.appId = builder.appId;
        this.appName = builder.appName;
        this.debug = builder.debug;
    }

    public String getAppId() {
        return appId;
    }

    String getAppName() {
        return appName;
    }

    boolean isDebug() {
        return debug;
    }

    public static final class Builder {
        private String appId = "";
        private String appName = "";
        private boolean debug;

        public Builder appId(String appId) {
            this.appId = appId == null ? "" : appId;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName == null ? "" : appName;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
