// Stand-in for the CSJ (Pangle) ad SDK's compliance data of the app a download ad advertises: its
// name, version, developer and the addresses of its permissions and privacy policy.
package com.bytedance.sdk.openadsdk;

public final class ComplianceInfo {
    private final String appName;
    private final String appVersion;
    private final String developerName;
    private final String permissionUrl;
    private final String privacyUrl;

    ComplianceInfo(String appName, String appVersion, String developerName, String permissionUrl, String privacyUrl) {
        this.appName = appName;
        this.appVersion = appVersion;
        this.developerName = developerName;
        this.permissionUrl = permissionUrl;
        this.privacyUrl = privacyUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeveloperName() {
        return developerName;
    }

    public String getPermissionUrl() {
        return permissionUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }
}
