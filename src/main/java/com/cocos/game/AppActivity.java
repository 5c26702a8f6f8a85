/*
 * Connects a Cocos game activity to the TapTap login, compliance, analytics event, cloud save,
 * leaderboard, review and update SDKs, to a Dirichlet rewarded-video ad SDK, and to Bugly crash
 * reporting. Many static methods take a String and return a String status, and results travel back
 * to script through callJsFunction, which evaluates window-level JavaScript callbacks on the game
 * thread. Static fields hold shared state: the live activity in app, the compliance state, and the
 * cloud archive's uuid, file id and extra time. listCloudSdk, updateCloudSdk, createCloudSdk and
 * downCloudSdk all read and write that archive state. onCreate must run before any static method
 * that touches app, and initSdk must run before login and compliance.
 */
package com.cocos.game;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.cocos.service.SDKWrapper;
import com.tapsdk.tapad.group.DirichletAdConfig;
import com.tapsdk.tapad.group.DirichletAdCustomController;
import com.tapsdk.tapad.group.DirichletAdManager;
import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.DirichletSdk;
import com.taptap.sdk.cloudsave.ArchiveData;
import com.taptap.sdk.cloudsave.ArchiveMetadata;
import com.taptap.sdk.cloudsave.TapTapCloudSave;
import com.taptap.sdk.cloudsave.internal.TapCloudSaveCallback;
import com.taptap.sdk.cloudsave.internal.TapCloudSaveRequestCallback;
import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.compliance.TapTapComplianceCallback;
import com.taptap.sdk.compliance.option.TapTapComplianceOptions;
import com.taptap.sdk.core.TapTapEvent;
import com.taptap.sdk.core.TapTapEventOptions;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.leaderboard.androidx.TapTapLeaderboard;
import com.taptap.sdk.leaderboard.callback.TapTapLeaderboardCallback;
import com.taptap.sdk.leaderboard.callback.TapTapLeaderboardResponseCallback;
import com.taptap.sdk.leaderboard.callback.TapTapLeaderboardShareCallback;
import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest;
import com.taptap.sdk.leaderboard.data.response.SubmitScoresResponse;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;
import com.taptap.sdk.review.TapTapReview;
import com.taptap.sdk.update.TapTapUpdate;
import com.tencent.bugly.crashreport.CrashReport;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends CocosActivity {
    public static String clientId = "YOUR_CLIENT_ID";
    public static String clientToken = "YOUR_CLIENT_TOKEN";
    /**
     * Gates showLog output, and is also copied into the TapTap options in onCreate and into the ad
     * SDK's debug flag in adDoInit.
     */
    public static boolean enableLog = false;
    /**
     * Returned as-is by complianceStateSdk. It becomes "success" only when the compliance callback
     * receives code 500, and both logoutSdk and each compliance result reset it to "fail" first.
     */
    public static String complianceState = "fail";
    static final String TAG = "JtysActivity";
    /**
     * Assigned in onCreate. Every static method that calls app's methods or passes it to an SDK
     * relies on this, so calling them before onCreate throws a NullPointerException.
     */
    public static AppActivity app = null;
    public static Application application;
    /**
     * Built once at class load from the values clientId and clientToken hold at that moment, so
     * reassigning those fields later does not change this object. onCreate adjusts its orientation
     * and log flag before initSdk hands it to TapTapSdk.init.
     */
    public static TapTapSdkOptions tapSdkOptions = new TapTapSdkOptions(clientId, clientToken, 0);
    public static TapTapComplianceOptions tapComplianceOptions = new TapTapComplianceOptions(true, false);
    /**
     * Event options passed alongside tapSdkOptions to TapTapSdk.init in initSdk.
     */
    public static TapTapEventOptions eventOptions = TapTapEventOptions.builder()
            .channel("taptap")
            .autoIAPEventEnabled(false)
            .overrideBuiltInParameters(false)
            .properties(new JSONObject())
            .disableAutoLogDeviceLogin(false)
            .build();
    /**
     * Identity of the cloud archive named metadataName. An empty uuid makes updateCloudSdk create
     * a new archive instead of updating one, and downCloudSdk needs both the uuid and the file id
     * to be non-empty.
     */
    public static String archiveUuid = "";
    public static String archiveFileId = "";
    /**
     * The cloud copy's extra field parsed as an int. It is compared against the local play time to
     * decide whether an upload or a download is allowed.
     */
    public static int archiveExtraTime = 0;

    /**
     * Null until updateCloudSdk builds it. createCloudSdk and the update request both send it.
     */
    public static ArchiveMetadata metadata = null;
    /**
     * Name given to uploaded archives and matched against the cloud list in listCloudSdk.
     */
    public static String metadataName = "file";
    public static String metadataSummary = "孤城余生";
    /**
     * Integer part of the local onlineGameTime, kept as a string. For example, "1234.56" is stored
     * as "1234". logoutSdk resets it to "0".
     */
    public static String metadataExtra = "0";
    /**
     * Set by initCloudSdk and used as the archive file for both create and update requests.
     */
    public static String archiveFilePath = "";
    public static String archiveCoverPath = "";

    //排行榜
    public static String leaderboardId = "f0hujqygdcyk6f5yv8";
    /**
     * Registered at most once, guarded by a null check in initLeaderboardSdk. onDestroy
     * unregisters it and nulls it so that a later call registers it again.
     */
    public static TapTapLeaderboardCallback taptapLeaderboardCallback = null;
    /**
     * Board used by updateFastLeaderboardSdk, while updateLeaderboardSdk uses leaderboardId.
     */
    public static String fastLeaderboardId = "9zjz9z5qs26ttrhb5d";

    /**
     * Splits the label on "-", sending the first part as the dispatch id and the second as the
     * name. For example, "3-banner" gives id "3" and name "banner", and any further parts are
     * ignored.
     */
    public static String adDispatch(String label) {
        String[] buff = label.split("-");
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("#ad_dispatch_id", buff[0]);
            // When the label has no "-", buff[1] throws ArrayIndexOutOfBoundsException. The
            // generic catch absorbs it, so the event is still logged with only the id.
            jsonObj.put("#ad_dispatch_name", buff[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TapTapEvent.logEvent("#ad_dispatch",jsonObj);
        return "ok";
    }

    private static DirichletAdNative adNative;
    private static String adAppId = "";
    private static String adAppName = "";
    private static String adNextPurchaseId = "";
    /**
     * adInit means initialisation was started. adInitSuccess is set only by the asynchronous init
     * callback.
     */
    private static boolean adInit = false;
    private static boolean adInitSuccess = false;

    /**
     * Reads appId and appName from JSON only while adAppId is still empty, so a later call with
     * different data keeps the first values. It then starts SDK initialisation unless an earlier
     * start already reported success.
     */
    private static String adDoInit(String data) {
        if(adAppId.equals("")){ //初始化媒体id
            try {
                JSONObject jsonObj = new JSONObject(data);
                adAppId = jsonObj.getString("appId");
                adAppName = jsonObj.getString("appName");
            } catch (Exception e) {
                e.printStackTrace();
                showLog("ad adDoInit 信息有误！");
            }
        }
        // If no success has been reported, adInit is cleared so that initialisation runs again.
        // This allows retries after a failure, and also re-runs init when a second call arrives
        // before the first callback.
        if (!adInitSuccess) {
            adInit = false;
        }
        if (adInit) {
            showLog("AD 您已经初始化过了");
            return "";
        }
        DirichletAdManager.get().requestPermissionIfNecessary(app); //首先申请权限
        //初始化Sdk
        final long mediaId = Long.parseLong(adAppId);
        String mediaKey = "YOUR_MEDIA_KEY";
        //自定义adc
        DirichletAdCustomController adc = new DirichletAdCustomController() {
            @Override
            public boolean isCanUsePhoneState() {
                return true;
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return true;
            }

            @Override
            public boolean isCanUseLocation() {
                return true;
            }

            @Override
            public boolean isCanUseAndroidId() {
                return true;
            }

            @Override
            public boolean isCanUseWifiState() {
                return true;
            }

            @Override
            public boolean alist() {
                return true;
            }
        };
        DirichletAdConfig config = new DirichletAdConfig.Builder().withMediaId(mediaId)
                .withMediaName(adAppName)
                .withMediaKey(mediaKey)
                .enableDebug(enableLog)     //输出log
                .withCustomController(adc)
                .build();
        showLog("AD 开始初始化");
        DirichletSdk.init(application, config, new DirichletSdk.InitListener() {
            @Override
            public void onInitSuccess() {
                showLog("DirichletSdk 初始化成功");
                adInitSuccess = true;
            }

            @Override
            public void onInitFail(int code, String msg) {
                showLog("DirichletSdk 初始化失败: " + code + ", " + msg);
                adInitSuccess = false;
            }
        });
        // Set as soon as init has been requested, without waiting for its callback. The check at
        // the top then relies on adInitSuccess to decide whether a repeat call should retry.
        adInit = true;
        adNative = DirichletAdManager.get().createAdNative(app); //传入activity就可以了

        return "";
    }

    /**
     * Expects JSON with codeId, rewardName, purchaseId and purchaseNum. Each getString throws on a
     * missing key, so parsing stops at the first absent key. If codeId parsed but purchaseId did
     * not, the request still goes out with an empty reward name.
     */
    private static String adLoadRewardAd(String data) {
        showLog("ad adLoadRewardAd " + data);
        String codeId = "";
        String purchaseId = "";
        try {
            JSONObject jsonObj = new JSONObject(data);
            codeId = jsonObj.getString("codeId");
            jsonObj.getString("rewardName");
            purchaseId = jsonObj.getString("purchaseId");
            jsonObj.getString("purchaseNum");
        } catch (Exception e) {
            e.printStackTrace();
            showLog("ad adLoadRewardAd 信息有误！");
        }
        if (codeId.equals("")) {
            return "";
        }
        final long spaceId = Long.parseLong(codeId);
        // getUserOpenIdSdk dereferences the current TapTap account, so a reward ad needs a
        // logged-in user.
        String userId = getUserOpenIdSdk("");
        // 奖励名称传入 purchaseId
        final DirichletAdRequest request = new DirichletAdRequest.Builder()
                .withSpaceId(spaceId)
                .withUserId(userId)
                .withRewardName(purchaseId)
                .withRewardAmount(1)
                .build();
        // The ad is shown on the UI thread. Its listener reports adNextPurchaseId, which
        // adShowRewardAd sets, rather than the purchaseId parsed here.
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adNative.showRewardVideoAutoAd(request, app, new DirichletAdNative.RewardVideoAutoAdListener() {
                    @Override
                    public void onRewardVerify(boolean verify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        if (verify) {
                            showLog("DirichletAd获得奖励: " + rewardAmount + " " + adNextPurchaseId);
                            showLog("ad 视频激励 验证通过 ");
                            // A verified reward tells script which purchase to grant, using the id
                            // recorded by adShowRewardAd.
                            app.callJsFunction("window.dispatchRewardById('" + adNextPurchaseId + "')");
                        } else {
                            app.ToastShort("未验证通过");
                        }
                    }

                    @Override
                    public void onAdShow() {
                        showLog("DirichletAd激励视频展示");
                    }

                    @Override
                    public void onAdClick() {
                        showLog("DirichletAd激励视频点击");
                    }

                    @Override
                    public void onAdClose() {
                        showLog("DirichletAd激励视频关闭");
                        // Both close and error report the id to script and then clear it, so each
                        // show flow ends with an adCloseById call.
                        app.callJsFunction("window.adCloseById('" + adNextPurchaseId + "')");
                        adNextPurchaseId = "";
                    }

                    @Override
                    public void onError(int code, String message) {
                        showLog("DirichletAd激励视频加载/展示失败: " + code + ", " + message);
                        app.callJsFunction("window.adCloseById('" + adNextPurchaseId + "')");
                        adNextPurchaseId = "";
                    }
                });
            }
        });
        return "";
    }

    /**
     * Records data as the purchase id that the reward and close callbacks will report, then hands
     * control back to script by calling loadRewardVideoCachById with the same id.
     */
    private static String adShowRewardAd(String data) {
        adNextPurchaseId = data;
        app.callJsFunction("window.loadRewardVideoCachById('" + data + "')");
        return "";
    }

    //md5-----------------
    //把byte[]数组转换成十六进制字符串表示形式
    public static String bytesToHex(byte[] bytes, boolean Uppercase) {

        // Each byte becomes exactly two hex digits. A negative byte is shifted into 0..255 (for
        // example, -1 becomes 255, which is "ff"), and values below 16 get a leading zero (10
        // becomes "0a").
        StringBuffer resultSb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int n = bytes[i];
            if (n < 0)
                n = 256 + n;
            if (n < 16) {
                resultSb.append("0");
            }
            resultSb.append(Integer.toHexString(n));
        }
        if (Uppercase) {
            return resultSb.toString().toUpperCase();
        } else {
            return resultSb.toString().toLowerCase();
        }
    }

    //生成字符串的md5
    public String getMD5(String message, boolean Uppercase) {
        // Returns "" if the MD5 digest cannot be created. message.getBytes() uses the platform
        // default charset, so the hash depends on that encoding.
        String digest = "";
        try {
            //创建一个提供信息摘要算法的对象，初始化为md5算法对象
            MessageDigest md = MessageDigest.getInstance("MD5");
            //计算后获得字节数组
            byte[] bytes = md.digest(message.getBytes());
            digest = bytesToHex(bytes, Uppercase);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return digest;
    }
    //md5-----------------

    public static String checkForceUpdateSdk(String data) {
        // Delegates the whole forced-update check and any prompt to TapTapUpdate.
        TapTapUpdate.checkForceUpdate();
        return "ok";
    }

    /**
     * Logs a view-close event keyed by the label, with the current epoch time in seconds as the
     * value. For example, label "shop" gives {"#view_shop": seconds}.
     */
    public static String closePopView(String label) {
        long now = System.currentTimeMillis() / 1000L;

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("#view_" + label, now);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TapTapEvent.logEvent("#view_close", jsonObj);
        return "ok";
    }

    /**
     * Starts compliance for the current account's union id. The result arrives only in the
     * callback that initSdk registers, so initSdk must have run first. The callback also re-enters
     * this method on code 9002.
     */
    public static String complianceSdk(String data) {
        String userId = getUserUnionIdSdk("");
        app.callJsFunction("window.logSdkCallback('登录成功 " + userId+ " 开始合规')");
        TapTapCompliance.startup(app, userId);
        return "ok";
    }

    public static String complianceStateSdk(String data) {
        return complianceState;
    }

    //复制文本
    public static void copyToClipboard(final String text) {
        showLog(" copyToClipboard : " + text);
        // Clipboard access and Toast.makeText are done on the UI thread, so this method can be
        // called from the game thread.
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cm = (ClipboardManager) app
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cm.setPrimaryClip(ClipData.newPlainText(null, text));
                Toast.makeText(app, "复制成功", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the metadata prepared by updateCloudSdk and the file at archiveFilePath. On success it
     * stores the new archive's uuid, file id and extra, so the next upload updates this archive
     * instead of creating another one.
     */
    public static String createCloudSdk(String data) {
        showLog(" 云存储 createCloudSdk ");
        TapTapCloudSave.createArchive(metadata, archiveFilePath, archiveCoverPath, new TapCloudSaveRequestCallback() {

            @Override
            public void onArchiveCreated(ArchiveData data) {
                showLog(" 云存储 创建成功 " + data.toString());
                archiveUuid = data.getUuid();
                archiveFileId = data.getFileId();
                // Integer.parseInt throws on a non-integer extra. updateCloudSdk always sets the
                // extra from the integer part of the play time.
                archiveExtraTime = Integer.parseInt(data.getExtra());
                app.ToastShort("上传成功");
            }

            @Override
            public void onArchiveDeleted(ArchiveData data) {
                showLog(" 云存储 创建 3 " + data.toString());
            }

            @Override
            public void onArchiveUpdated(ArchiveData data) {
                showLog(" 云存储 创建 2 " + data.toString());
            }

            @Override
            public void onArchiveDataResult(byte[] bytes) {
                showLog(" 云存储 创建 5");
            }

            @Override
            public void onArchiveCoverResult(byte[] bytes) {
                showLog(" 云存储 创建 6");
            }

            @Override
            public void onArchiveListResult(List list) {
                showLog(" 云存储 创建 4 ");
            }

            @Override
            public void onRequestError(int code, String message) {
                showLog(" 云存储 创建 7 = " + code);
            }
        });
        return "ok";
    }

    public static String delCloudSdk(String data) {
        return "ok";
    }

    /**
     * Parses the local onlineGameTime from JSON. It downloads the cloud archive only when the
     * cloud copy's time is strictly greater, and then passes the archive text to
     * cloudDownSdkCallback.
     */
    public static String downCloudSdk(String data) {
        showLog(" 云存储 downCloudSdk ");

        try {
            JSONObject jsonObj = new JSONObject(data);
            String onlineGameTime = jsonObj.getString("onlineGameTime");
            // String.split takes a regex, so the dot is escaped. An unescaped "." would match
            // every character and yield an empty array.
            String[] buff = onlineGameTime.split("\\.");
            metadataExtra = buff[0];
            showLog("downCloudSdk " + onlineGameTime + " 整数部分 " + metadataExtra);
        } catch (Exception e) {
            e.printStackTrace();
            app.ToastShort("云信息有误！");
        }

        showLog(" 云存储 downCloudSdk " + archiveUuid + " , " + archiveFileId);
        // Both ids come from listCloudSdk or a successful upload. Without them nothing is known to
        // download.
        if (!archiveUuid.equals("") && !archiveFileId.equals("")) {
            //更新下载
            final int local_time = Integer.parseInt(metadataExtra);
            final int cloud_time = AppActivity.archiveExtraTime;
            showLog("localtime " + local_time + " cloudtime " + cloud_time);
            // Equal times also refuse the download. For example, local 500 against cloud 500 stops
            // here, and only a cloud time of 501 or more proceeds.
            if (local_time >= cloud_time) {
                app.ToastShort("无法下载，本地存档已是最新。");
                return "ok";
            }
            TapTapCloudSave.getArchiveData(archiveUuid, archiveFileId, new TapCloudSaveRequestCallback() {

                @Override
                public void onArchiveCreated(ArchiveData data) {
                    showLog(" 云存储 下载 1");
                }

                @Override
                public void onArchiveDeleted(ArchiveData data) {
                    showLog(" 云存储 下载 3");
                }

                @Override
                public void onArchiveUpdated(ArchiveData data) {
                    showLog(" 云存储 下载 2");
                }

                @Override
                public void onArchiveDataResult(byte[] bytes) {
                    showLog(" 云存储 下载成功");
                    app.ToastShort("下载成功");
                    String archiveText = new String(bytes, StandardCharsets.UTF_8);
                    showLog(" 云存储 " + archiveText);
                    // JSONObject.quote turns the archive text into a quoted, escaped string
                    // literal, so quotes or newlines in the save cannot break the evaluated
                    // JavaScript.
                    app.callJsFunction("window.cloudDownSdkCallback(" + JSONObject.quote(archiveText) + ")");
                }

                @Override
                public void onArchiveCoverResult(byte[] bytes) {
                    showLog(" 云存储 下载 6");
                }

                @Override
                public void onArchiveListResult(List list) {
                    showLog(" 云存储 下载 4");
                }

                @Override
                public void onRequestError(int code, String message) {
                    showLog(" 云存储 下载 7");
                }
            });
        } else {
            app.ToastShort("云端无存档");
        }
        return "ok";
    }

    /**
     * Called on the game thread, so the save request is evaluated there at once (a task queued to
     * that thread would never run), then the activity finishes and the process exits.
     */
    private static String endGame() {
        CocosJavascriptJavaBridge.evalString("window.saveGameDataSdkCallback('退出前存储')");
        app.finish();
        System.exit(0);
        return "";
    }

    private static String exitGame() {
        return "";
    }

    public static String getAppPackageName(String data) {
        return app.getPackageName();
    }

    public static String getUserAccessTokenSdk(String data) {
        TapTapLogin.getCurrentTapAccount().getAccessToken();
        return "";
    }

    /**
     * These getters and getUserOpenIdSdk and getUserUnionIdSdk dereference getCurrentTapAccount()
     * directly. With no logged-in account, which loginStateSdk treats as null, they throw a
     * NullPointerException.
     */
    public static String getUserNameSdk(String data) {
        return TapTapLogin.getCurrentTapAccount().getName();
    }

    public static String getUserOpenIdSdk(String data) {
        return TapTapLogin.getCurrentTapAccount().getOpenId();
    }

    public static String getUserUnionIdSdk(String data) {
        return TapTapLogin.getCurrentTapAccount().getUnionId();
    }

    /**
     * Registers the cloud-save status callback, which shows a long toast for codes 300002 and
     * 300001 and only logs any other code. It also records the path that create and update will
     * upload.
     */
    public static String initCloudSdk(String file) {
        TapTapCloudSave.registerCloudSaveCallback(new TapCloudSaveCallback() {
            @Override
            public void onResult(int code) {
                showLog("处理云存档的状态码:" + code);
                switch (code) {
                    case 300002:
                        Toast.makeText(app, "初始化失败，请重启游戏后再试", Toast.LENGTH_LONG).show();
                        break;
                    case 300001:
                        Toast.makeText(app, "请先登录", Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });
        archiveFilePath = file;
        return "ok";
    }

    /**
     * Registers the result callback only once, but replaces the share callback on every call. It
     * then opens the leaderboard leaderboardId with the "public" collection.
     */
    public static String initLeaderboardSdk(String data) {
        if (taptapLeaderboardCallback == null) {
            taptapLeaderboardCallback = new TapTapLeaderboardCallback() {
                @Override
                public void onLeaderboardResult(int code, String message) {
                    showLog("排行榜 code: " + code + ", message: " + message);
                }
            };
            TapTapLeaderboard.registerLeaderboardCallback(taptapLeaderboardCallback);
        }

        // 设置分享回调
        TapTapLeaderboard.setShareCallback(new TapTapLeaderboardShareCallback() {
            @Override
            public void onShareSuccess(String message) {
                showLog("排行榜 分享成功");
            }

            @Override
            public void onShareFailed(Throwable throwable) {
                showLog("排行榜 分享失败");
            }
        });

        // 打开指定排行榜
        TapTapLeaderboard.openLeaderboard(app, leaderboardId, "public");
        return "ok";
    }

    /**
     * Starts Bugly on the UI thread, initialises the TapTap SDK with the options prepared in
     * onCreate, and registers the one compliance callback that complianceSdk relies on.
     */
    public static String initSdk(String data) {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CrashReport.initCrashReport(application, "YOUR_BUGLY_APP_ID", false);
            }
        });

        TapTapSdk.init(AppActivity.app, tapSdkOptions, eventOptions);
        showLog("initSdk");
        TapTapCompliance.registerComplianceCallback(new TapTapComplianceCallback() {
            @Override
            public void onComplianceResult(int code, Map extra) {
                app.callJsFunction("window.logSdkCallback('合规结果:" + code + "')");
                // The state is reset on every result, so only code 500 leaves it at "success".
                // Codes 1001, 1100 and 1200 log the user out and report a failed login, and the
                // last two also show a toast.
                complianceState = "fail";
                switch (code) {
                    case 500: //通过
                        complianceState = "success";
                        break;
                    case 1001:
                        logoutSdk("");
                        app.callJsFunction("window.loginSdkCallback('fail')");
                        break;
                    case 1100:
                        Toast.makeText(app, "因年龄限制无法进入游戏", Toast.LENGTH_LONG).show(); //不适龄
                        logoutSdk("");
                        app.callJsFunction("window.loginSdkCallback('fail')");
                        break;
                    case 1200:
                        Toast.makeText(app, "当前网络连接异常", Toast.LENGTH_LONG).show();        //网络错误
                        logoutSdk("");
                        app.callJsFunction("window.loginSdkCallback('fail')");
                        break;
                    case 9002: //重新开始合规流程
                        // Restarts compliance. This result itself is still reported to script as
                        // "fail" below, before the restarted flow reports again.
                        complianceSdk("");
                        break;
                    default:
                        break;
                }
                // Sent for every result code, after the switch has settled complianceState.
                app.callJsFunction("window.complianceSdkCallback('" + complianceState + "')");
            }
        });
        return "ok";
    }

    /**
     * Fetches the cloud archive list asynchronously and returns "ok" before it arrives. The result
     * callback adopts the archive named metadataName.
     */
    public static String listCloudSdk(String data) {
        showLog(" 云存储 listCloudSdk ");
        TapTapCloudSave.getArchiveList(new TapCloudSaveRequestCallback() {

            @Override
            public void onArchiveCreated(ArchiveData data) {

            }

            @Override
            public void onArchiveDeleted(ArchiveData data) {

            }

            @Override
            public void onArchiveUpdated(ArchiveData data) {

            }

            @Override
            public void onArchiveDataResult(byte[] bytes) {

            }

            @Override
            public void onArchiveCoverResult(byte[] bytes) {

            }

            @Override
            public void onArchiveListResult(List list) {
                showLog(" 云存储 云端列表 " + list.toString());
                // If several archives share the name, the last one in the list wins because each
                // match overwrites the fields. If none match, the archive fields keep their
                // current values.
                for (int i = 0; i < list.size(); i++) {
                    ArchiveData d = (ArchiveData) list.get(i);
                    if (d.getName().equals(metadataName)) {
                        //更新信息
                        archiveUuid = d.getUuid();
                        archiveFileId = d.getFileId();
                        archiveExtraTime = Integer.parseInt(d.getExtra());
                    }
                }
            }

            @Override
            public void onRequestError(int code, String message) {
                showLog(" 云存储 云端列表 请求错误 " + code);
            }
        });
        return "ok";
    }

    /**
     * Logs in with the public_profile scope. Success reports to script first and then tags
     * analytics with the open id and nickname. Cancel and failure both report 'fail'.
     */
    public static String loginSdk(String data) throws JSONException {
        TapTapCallback<TapTapAccount> taptapLoginCallback = new TapTapCallback<TapTapAccount>() {
            @Override
            public void onSuccess(TapTapAccount account) {
                app.callJsFunction("window.loginSdkCallback('success')");
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("nickname", getUserNameSdk(""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TapTapEvent.setUserId(getUserOpenIdSdk(""), jsonObj);
            }

            @Override
            public void onCancel() {
                //登录取消回调
                app.callJsFunction("window.loginSdkCallback('fail')");
            }

            @Override
            public void onFail(TapTapException e) {
                //登录失败回调
                app.callJsFunction("window.loginSdkCallback('fail')");
            }
        };
        String[] scopes = {
                "public_profile",
        };
        TapTapLogin.loginWithScopes(app, scopes, taptapLoginCallback);
        return "ok";
    }

    /**
     * Returns synchronously from the cached account. When logged in, it also starts an
     * archive-list refresh, which completes after this method has already returned "success".
     */
    public static String loginStateSdk(String data) {
        String state = "fail";
        TapTapAccount tapTapAccount = TapTapLogin.getCurrentTapAccount();
        if (tapTapAccount != null) {
            //登录后，刷新下存档信息
            listCloudSdk("");
            tapTapAccount.getAccessToken();
            state = "success";
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("nickname", getUserNameSdk(""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            TapTapEvent.setUserId(getUserOpenIdSdk(""), jsonObj);
        }
        return state;
    }

    /**
     * Clears analytics user, login session, compliance and every archive field. This makes the
     * next account start without the previous account's archive ids, play time or metadata.
     */
    public static String logoutSdk(String data) {
        TapTapEvent.clearUser();
        TapTapLogin.logout();

        TapTapCompliance.exit();
        complianceState = "fail";

        archiveUuid = "";
        archiveFileId = "";
        archiveExtraTime = 0;

        metadata = null;
        metadataExtra = "0";

        return "ok";
    }

    /**
     * This method and the dispatch methods below each log a single-property analytics event named
     * after what they record.
     */
    public static String onAchievementUnlockDispatch(String achievement_id) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("#achievement_id", achievement_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TapTapEvent.logEvent("#achievement", jsonObj);
        return "ok";
    }

    /**
     * Splits the label on "-" into three step properties. For example, "a-b" logs steps 1 and 2
     * and then stops at the missing third part, because the catch keeps what was already put.
     */
    public static String onDiyEvent(String label) {
        String[] buff = label.split("-");
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("#diy_step1", buff[0]);
            jsonObj.put("#diy_step2", buff[1]);
            jsonObj.put("#diy_step3", buff[2]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TapTapEvent.logEvent("#diy",jsonObj);
        return "ok";
    }

    public static String onGuideFinishedDispatch(String guide_id) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("#guide_id", guide_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TapTapEvent.logEvent("#guide",jsonObj);
        return "ok";
    }

    public static String onLevelBuildDispatch(String building_id) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("#building_id", building_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TapTapEvent.logEvent("#building",jsonObj);
        return "ok";
    }

    public static String onLevelPassDispatch(String site_id) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("#site_id", site_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TapTapEvent.logEvent("#site",jsonObj);
        return "ok";
    }

    public void doOpenPlatformMarket() {
        TapTapReview.openReview();
    }

    /**
     * Static wrapper that routes to the instance method on the current activity.
     */
    private static String openPlatformMarket(String data) {
        app.doOpenPlatformMarket();
        return "";
    }

    /**
     * Same shape as closePopView, but logs the view under "#view_open".
     */
    public static String openPopView(String label) {
        long now = System.currentTimeMillis() / 1000L;

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("#view_" + label, now);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TapTapEvent.logEvent("#view_open",jsonObj);
        return "ok";
    }

    private static void showBBSSdk(String data) {
    }

    public static void showLog(String msg) {
        if (enableLog)
            Log.d(TAG, msg);
    }

    /**
     * Uploads only when the local play time is strictly newer than the cloud copy's. It creates
     * the archive if no uuid is known, and otherwise updates it.
     */
    public static String updateCloudSdk(String data) {
        showLog(" 云存储 updateCloudSdk ");
        try {
            JSONObject jsonObj = new JSONObject(data);
            String onlineGameTime = jsonObj.getString("onlineGameTime");
            String[] buff = onlineGameTime.split("\\.");
            metadataExtra = buff[0];
            showLog("updateCloudSdk " + onlineGameTime + " 整数部分 " + metadataExtra);
        } catch (Exception e) {
            e.printStackTrace();
            app.ToastShort("云信息有误！");
        }
        final int local_time = Integer.parseInt(metadataExtra);
        final int cloud_time = AppActivity.archiveExtraTime;
        showLog("localtime " + local_time + " cloudtime " + cloud_time);
        // For example, local 1200 against cloud 900 proceeds, while local 900 against cloud 900 is
        // refused.
        if (cloud_time >= local_time) {
            app.ToastShort("无法上传，云端存档已是最新。");
            return "ok";
        }
        // A zero local time is reached here only when the cloud time is below zero. Without this
        // check such an empty save would be uploaded.
        if (local_time == 0) {
            app.ToastShort("空存档无法上传。");
            return "ok";
        }
        // The extra field carries the local play time, so the cloud copy's time can be read back
        // through getExtra by listCloudSdk and by the upload callbacks.
        metadata = new ArchiveMetadata.Builder()
                .setName(metadataName).setSummary(metadataSummary).setExtra(metadataExtra)
                .setPlaytime(0).build();
        if (archiveUuid.equals("")) {
            //创建存档
            createCloudSdk("");
            return "ok";
        }
        TapTapCloudSave.updateArchive(archiveUuid, metadata, archiveFilePath, archiveCoverPath, new TapCloudSaveRequestCallback() {
            @Override
            public void onArchiveCreated(ArchiveData data) {
                showLog(" 云存储 云端更新 1");
            }

            @Override
            public void onArchiveDeleted(ArchiveData data) {
                showLog(" 云存储 云端更新 3");
            }

            @Override
            public void onArchiveUpdated(ArchiveData data) {
                showLog(" 云存储 更新成功 ");
                archiveUuid = data.getUuid();
                archiveFileId = data.getFileId();
                archiveExtraTime = Integer.parseInt(data.getExtra());
                app.ToastShort("上传成功");
            }

            @Override
            public void onArchiveDataResult(byte[] bytes) {
                showLog(" 云存储 云端更新 5");
            }

            @Override
            public void onArchiveCoverResult(byte[] bytes) {
                showLog(" 云存储 云端更新 6");
            }

            @Override
            public void onArchiveListResult(List list) {
                showLog(" 云存储 云端更新 4");
            }

            @Override
            public void onRequestError(int code, String message) {
                showLog(" 云存储 云端更新 7 = " + code);
                // Error 400002 falls back to creating a new archive with the metadata already
                // built. Error 400001 only shows a toast, and any other code is just logged.
                if (400002 == code) {
                    //创建存档
                    createCloudSdk("");
                } else if (400001 == code) {
                    //存档上传过于频繁
                    app.ToastShort("存档上传过于频繁");
                }
            }
        });
        return "ok";
    }

    /**
     * Parses the score as a long and scales it by 1000, so "42" is submitted as 42000. A zero
     * score is skipped, and non-numeric input throws NumberFormatException.
     */
    public static String updateFastLeaderboardSdk(String data) {
        long score = Long.parseLong(data);
        score = score * 1000L;
        if (score == 0) return "ok";
        final List<SubmitScoresRequest.ScoreItem> itemList = Arrays.asList(
                new SubmitScoresRequest.ScoreItem(fastLeaderboardId, score)
        );
        TapTapLeaderboardResponseCallback<SubmitScoresResponse> callback = new TapTapLeaderboardResponseCallback<SubmitScoresResponse>() {

            @Override
            public void onSuccess(SubmitScoresResponse response) {
                showLog("排行榜 提交成功: " + response);
            }

            @Override
            public void onFailure(int code, String message) {
                showLog("排行榜 提交失败: " + "code=" + code + ", message=" + message);
            }
        };
        TapTapLeaderboard.submitScores(itemList, callback);
        return "ok";
    }

    /**
     * Same as updateFastLeaderboardSdk but targets leaderboardId and has no zero check, so a zero
     * score is submitted.
     */
    public static String updateLeaderboardSdk(String data) {
        long score = Long.parseLong(data);
        score = score * 1000L;
        final List<SubmitScoresRequest.ScoreItem> itemList = Arrays.asList(
                new SubmitScoresRequest.ScoreItem(leaderboardId, score)
        );
        TapTapLeaderboardResponseCallback<SubmitScoresResponse> callback = new TapTapLeaderboardResponseCallback<SubmitScoresResponse>() {

            @Override
            public void onSuccess(SubmitScoresResponse response) {
                showLog("排行榜 提交成功: " + response);
            }

            @Override
            public void onFailure(int code, String message) {
                showLog("排行榜 提交失败: " + "code=" + code + ", message=" + message);
            }
        };
        TapTapLeaderboard.submitScores(itemList, callback);
        return "ok";
    }

    /**
     * Both toast helpers post to the UI thread, so they can be called from the game thread or from
     * SDK callbacks.
     */
    public void ToastLong(final String msg) {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void ToastShort(final String msg) {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These options must be adjusted here, before initSdk passes tapSdkOptions to
        // TapTapSdk.init.
        tapSdkOptions.setScreenOrientation(0);
        tapSdkOptions.setEnableLog(enableLog);

        // Publishes this instance for the static methods, replacing any previous activity.
        app = this;
        application = getApplication();
        SDKWrapper.shared().init(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the task's root activity releases the leaderboard callback and the wrapper, so a
        // non-root instance being destroyed leaves them registered.
        if (!isTaskRoot()) {
            return;
        }
        if (taptapLeaderboardCallback != null) {
            TapTapLeaderboard.unregisterLeaderboardCallback(taptapLeaderboardCallback);
            taptapLeaderboardCallback = null;
        }
        SDKWrapper.shared().onDestroy();
    }

    /**
     * The lifecycle overrides below forward each event to the SDK wrapper. Some call super first
     * and others call the wrapper first, and that order is preserved per method.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.shared().onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.shared().onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.shared().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.shared().onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.shared().onStop();
    }

    @Override
    public void onBackPressed() {
        SDKWrapper.shared().onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.shared().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.shared().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.shared().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.shared().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        SDKWrapper.shared().onStart();
        super.onStart();
    }

    @Override
    public void onLowMemory() {
        SDKWrapper.shared().onLowMemory();
        super.onLowMemory();
    }

    /**
     * Queues the script on the game thread, because the JavaScript bridge must be evaluated there.
     * The string is evaluated verbatim, so callers pass complete JavaScript calls with any
     * arguments already quoted.
     */
    public void callJsFunction(final String jsString) {
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString(jsString);
            }
        });
    }
}
