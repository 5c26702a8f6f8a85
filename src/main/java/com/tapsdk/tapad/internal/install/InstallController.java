/*
 * Chooses how an ad's downloaded APK gets installed. installApp ignores calls that come within 500
 * ms of the previous one, using a static timestamp that all instances share. It then reads a
 * remote switch: when the switch allows it, the helper is available, MIUI optimization is off and
 * the inputs are present, it goes through installWithPermissionCheck; otherwise it opens the
 * translucent stub activity. The permission path opens the unknown-sources settings screen, or
 * runs startPackageInstallerSession on a background thread, which reports the install start and
 * falls back to the stub activity on the main thread if the session fails.
 */
package com.tapsdk.tapad.internal.install;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.tapsdk.tapad.AdEventReporter;
import com.tapsdk.tapad.AdSdkInitializer;
import com.tapsdk.tapad.AppContextInitializer;
import com.tapsdk.tapad.TapAdType;
import com.tapsdk.tapad.MonitorReporter;
import com.tapsdk.tapad.PackageUtils;
import com.tapsdk.tapad.RemoteConfig;
import com.tapsdk.tapad.TaskExecutor;
import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.stub.activity.Stub_Install_or_OpenApp_Translucent_Activity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 安装流程编排
 */
public final class InstallController {
    /**
     * Held weakly so a pending install does not keep the page's Activity alive; it is null for the
     * notification constructor and is checked for null and isDestroyed before each use.
     */
    public final WeakReference<Activity> activityRef;
    public final File apkFile;
    public final AdInfo adInfo;
    /**
     * Set only by the notification constructor and null in the Activity one, so each instance has
     * exactly one of activityRef or context.
     */
    public final Context context;
    public final TapAdType adType;
    public final String source;

    /**
     * This class never calls onComplete itself; the callback is only passed on to the stub
     * activity or to PackageInstallerHelper.installApk.
     */
    public interface InstallCallback {
        void onComplete(boolean success);
    }

    // 防止短时间内重复唤起安装 Activity
    public static volatile long lastStartTime = -1L;

    /** 通过 Activity 创建 InstallController，用于安装 Activity 启动。 */
    public InstallController(final Activity activity, final File apkFile, final AdInfo adInfo,
                             @Nullable final TapAdType adType, @Nullable final String source) {
        this.activityRef = new WeakReference<>(activity);
        this.apkFile = apkFile;
        this.adInfo = adInfo;
        this.context = null;
        // Null arguments fall back to interstitial and "video_page", so adType and source are
        // never null in this class.
        this.adType = adType != null ? adType : TapAdType.InterstitialAd;
        this.source = source != null ? source : "video_page";
    }

    /** 通过 Context 创建 InstallController，用于通知栏点击触发的安装。 */
    public InstallController(final Context context, final File apkFile, final AdInfo adInfo) {
        this.activityRef = null;
        this.apkFile = apkFile;
        this.adInfo = adInfo;
        this.context = context;
        this.adType = TapAdType.InterstitialAd;
        this.source = "notification";
    }

    /**
     * The timestamp is taken before the path is chosen, so a call counts toward the window even
     * when it ends in a fallback. For example, calls at elapsedRealtime 10000 and 10300 run only
     * the first (a gap of 300 is not over 500), and one at 10600 runs again; a dropped call never
     * reaches the callback.
     */
    public void installApp(final InstallCallback installCallback) {
        if (lastStartTime == -1 || SystemClock.elapsedRealtime() - lastStartTime > 500) {
            lastStartTime = SystemClock.elapsedRealtime();
            final Context appContext;
            // The context is resolved in this order: the SDK-wide app context, then the
            // constructor context, then the activity. A null result rules out PackageInstaller and
            // leaves only the stub activity path.
            if (AppContextInitializer.appContext != null) {
                appContext = AppContextInitializer.appContext.getApplicationContext();
            } else if (this.context != null) {
                appContext = this.context.getApplicationContext();
            } else if (activityRef != null && activityRef.get() != null) {
                appContext = activityRef.get().getApplicationContext();
            } else {
                appContext = null;
            }

            // 检查远程配置开关，决定是否使用 PackageInstaller
            boolean usePackageInstaller = false;
            // The switch defaults to 0, so any value other than 1 or 2 keeps the stub activity
            // path.
            int switchValue = (Integer) RemoteConfig.RemoteConfigHolder.INSTANCE.getValueLocalThenRemote(
                    "package_installer_install_switch", Integer.class, 0);
            if ((switchValue == 1 || switchValue == 2)
                    && PackageInstallerHelper.isAvailable()) {
                // 处理 MIUI 优化开关问题：MIUI 优化开启时不使用 PackageInstaller
                if (!needMiuiOpt() && appContext != null && adInfo != null && apkFile != null) {
                    try {
                        apkFile.getAbsolutePath().equals(apkFile.getCanonicalPath());
                    } catch (Exception e) {
                        // ignore
                    }
                    // Reached only when MIUI optimization is off and appContext, adInfo and
                    // apkFile are all non-null, because installWithPermissionCheck dereferences
                    // the context.
                    usePackageInstaller = true;
                }
            }

            if (usePackageInstaller) {
                installWithPermissionCheck(appContext, installCallback);
            } else {
                launchInstallActivity(appContext, installCallback);
            }
        }
    }


    // === 小米MIUI优化开关检查方法 ===
    private boolean needMiuiOpt() {
        // A device counts as MIUI when the manufacturer is Xiaomi or Redmi, ignoring case, or when
        // ro.miui.ui.version.name is non-empty; every other device returns false and may use
        // PackageInstaller.
        if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER) || "Redmi".equalsIgnoreCase(Build.MANUFACTURER)
                || !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name", ""))) {
            String manufacturer = Build.MANUFACTURER;
            if ("Xiaomi".equalsIgnoreCase(manufacturer) || "Redmi".equalsIgnoreCase(manufacturer)
                    || !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name", ""))) {
                boolean enabled = false;
                try {
                    String cts = getSystemProperty("ro.miui.cts", "");
                    // The default depends on ro.miui.cts. If it is "1", an unreadable optimization
                    // property counts as off (false); any other value, including empty, counts as
                    // on.
                    enabled = !"1".equals(cts);
                    return isMiuiOptimizationOn(enabled);
                } catch (Exception e) {
                    // ignore
                }

            }
        }
        return false;
    }

    /**
     * Reads the hidden android.os.SystemProperties.get by reflection; any failure returns
     * defaultValue, so the MIUI check then relies on Build.MANUFACTURER alone.
     */
    private static String getSystemProperty(String key, String defaultValue) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Returns persist.sys.miui_optimization, using defaultValue when the property is unset or
     * reflection fails.
     */
    public static boolean isMiuiOptimizationOn(boolean defaultValue) {
        boolean enabled = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            // Same reflective access for getBoolean; if the lookup or the invoke throws, the
            // caller's default is returned unchanged.
            Method get = c.getDeclaredMethod("getBoolean", String.class, Boolean.TYPE);
            enabled = (Boolean) get.invoke(null, "persist.sys.miui_optimization", defaultValue);
        } catch (Exception e) {
            // ignore
        }
        return enabled;

    }

    /**
     * 启动安装Activity
     */
    public void launchInstallActivity(@Nullable final Context context, final InstallCallback installCallback) {
        // Every Throwable is caught and reported as open_container_fail rather than rethrown, and
        // the callback is not called on that path.
        try {
            // 先打开爆品容器页中间页锚点，然后走原逻辑
            if (AdSdkInitializer.mediaPreConversionHook != null && context != null) {
                java.util.Map<String, Object> extraData = new java.util.HashMap<>();
                extraData.put("intermediate_page_required", 1);
                extraData.put("src", "install");
                AdSdkInitializer.mediaPreConversionHook.handleNavigationIfEligible(context, extraData);
            }

            // When the page's Activity is still alive, the stub starts from it and stays in that
            // Activity's task, so no NEW_TASK flag is added.
            if (activityRef != null && activityRef.get() != null && !activityRef.get().isDestroyed()) {
                // 有 Activity 的场景（视频落地页）
                final Intent intent = Stub_Install_or_OpenApp_Translucent_Activity.createIntent(
                        activityRef.get(), apkFile, adInfo, installCallback, adType);
                activityRef.get().startActivity(intent);
            } else {
                // 无 Activity 的场景（通知栏点击）：直接用传入的 context 启动
                final Intent intent = Stub_Install_or_OpenApp_Translucent_Activity.createIntent(
                        context, apkFile, adInfo, installCallback, adType);
                // A non-Activity context cannot start an activity without NEW_TASK. If the context
                // is null, the intent is built but never started, and nothing is reported.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (context != null) {
                    context.startActivity(intent);
                }
            }
        } catch (Throwable e) {
            TapADLogger.e("InstallController: Failed to start install activity: " + e.getMessage());
            // 上报失败事件
            if (adInfo != null) {
                String adSourceTag = adInfo.spaceId.toString();
            }
            // Extra data is JSON such as {"exception":msg,"ref":"activity"}; if building it
            // throws, the plain reason string is sent in its place.
            String extData = null;
            try {
                org.json.JSONObject extJson = new org.json.JSONObject();
                extJson.put("exception", e.getMessage());
                extJson.put("ref", "activity");
                extData = extJson.toString();
            } catch (Throwable ignore) {
                extData = null;
            }
            AdEventReporter.reportError(
                    adInfo,
                    adType,
                    0,
                    extData != null ? extData : "open_container_fail",
                    "open_container_fail",
                    null,
                    null,
                    false,
                    "install_controller"
            );
        }
    }

    /**
     * 检查安装权限后，执行 PackageInstaller 安装
     */
    public void installWithPermissionCheck(final Context context, final InstallCallback installCallback) {
        // The context must not be null, since its package name builds the settings URI. On Android
        // O and above without permission, only the settings screen opens; the install is not
        // resumed from this code, so the user must trigger it again.
        if (!PackageInstallerHelper.canInstallPackages(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 跳转系统 Settings 引导用户授权
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:" + context.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    TapADLogger.e("InstallController: Failed to open permission settings: " + e.getMessage());
                    // 权限页打开失败，回退到旧页面
                    launchInstallActivity(context, installCallback);
                }
            } else {
                // Android 8.0 以下回退到旧页面
                launchInstallActivity(context, installCallback);
            }
        } else {
            // 权限已开启，在后台使用 PackageInstaller 安装
            TaskExecutor.execute(() -> startPackageInstallerSession(context, installCallback));
        }
    }

    /**
     * 使用 PackageInstaller API 执行安装（在后台线程调用）
     *
     * PackageInstaller 创建失败时回退到安装页面
     */
    private void startPackageInstallerSession(final Context context, final InstallCallback installCallback) {
        // Runs on a TaskExecutor thread. The install-start event is sent before the session is
        // created, so it is reported even if creation then fails.
        try {
            // 上报安装开始事件
            reportInstallStart();
            
            // When the result is a success, this method does nothing more; the callback and source
            // go to the helper.
            final PackageInstallerHelper.InstallResult result = PackageInstallerHelper.installApk(context, apkFile, adInfo, adType, installCallback, source);

            // A failed result is reported with the helper's own code and message as
            // pkg_session_create_fail. The fallback activity is then started through
            // runOnMainThread, because this method runs off the main thread.
            if (!result.success) {
                int code = result.code;
                String msg = result.message;
                // 上报失败事件
                AdEventReporter.reportError(
                        adInfo,
                        adType,
                        code,
                        msg,
                        "pkg_session_create_fail",
                        null,
                        null,
                        false,
                        "install_controller"
                );
                TaskExecutor.runOnMainThread(() -> launchInstallActivity(context, installCallback));
            }
        } catch (Throwable e) {
            TapADLogger.e("InstallController: PackageInstaller exception: " + e.getMessage());
            if (adInfo != null) {
                String adSourceTag = adInfo.spaceId.toString();
            }
            // Same JSON shape as in launchInstallActivity, but with ref "package_installer", so
            // the two failure sources can be told apart under the shared open_container_fail
            // reason.
            String extData = null;
            try {
                org.json.JSONObject extJson = new org.json.JSONObject();
                extJson.put("exception", e.getMessage());
                extJson.put("ref", "package_installer");
                extData = extJson.toString();
            } catch (Throwable ignore) {
                extData = null;
            }
            AdEventReporter.reportError(
                    adInfo,
                    adType,
                    0,
                    extData != null ? extData : "open_container_fail",
                    "open_container_fail",
                    null,
                    null,
                    false,
                    "install_controller"
            );
            TaskExecutor.runOnMainThread(() -> launchInstallActivity(context, installCallback));
        }
    }

    /**
     * 上报安装开始事件
     * 包含广告主监测链接上报和安装开始事件上报
     */
    public void reportInstallStart() {
        // Nothing is reported without adInfo, neither the monitor URLs nor the install-start
        // event.
        if (adInfo == null) {
            return;
        }

        // 1. 广告主监测链接上报
        List<String> installStartMonitors = adInfo.installStartMonitorUrls;
        // Monitor URLs are sent only when the list is non-null and non-empty, together with the
        // header wrapper from adInfo.
        if (installStartMonitors != null && !installStartMonitors.isEmpty()) {
            MonitorReporter.report(
                installStartMonitors,
                null,
                adInfo.getInstallStartMonitorHeaderListWrapper()
            );
        }

        // 2. 安装开始事件上报
        // 判断应用是否已安装
        boolean isInstalled = false;
        // Uses the same context order as installApp. isInstalled stays false when the package name
        // or the context is missing, so the report then reads as not installed.
        if (adInfo != null && adInfo.appInfo != null) {
            String packageName = adInfo.appInfo.packageName;
            if (packageName != null) {
                Context appContext = null;
                if (AppContextInitializer.appContext != null) {
                    appContext = AppContextInitializer.appContext.getApplicationContext();
                } else if (this.context != null) {
                    appContext = this.context.getApplicationContext();
                } else if (activityRef != null && activityRef.get() != null) {
                    appContext = activityRef.get().getApplicationContext();
                }
                if (appContext != null) {
                    isInstalled = PackageUtils.isPackageInstalled(appContext, packageName);
                }
            }
        }
        
        // With no file, the path is "unknown" and the size 0; File.length also returns 0 when the
        // file does not exist.
        String installPath = apkFile != null ? apkFile.getAbsolutePath() : "unknown";
        long apkSize = apkFile != null ? apkFile.length() : 0;
        AdEventReporter.reportInstallStart(
            adInfo,
            adType,
            installPath,
            apkSize,
            source,
            isInstalled
        );
    }
}
