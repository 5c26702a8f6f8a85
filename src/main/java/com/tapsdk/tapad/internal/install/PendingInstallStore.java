/*
 * Keeps in memory, keyed by session id, the installs started through PackageInstaller, so session
 * callbacks can find the ad data for a session. save evicts expired entries, removes older entries
 * for the same package, stores the new one, writes a summary of it to SharedPreferences and makes
 * sure the SessionStore listener is registered. removePending and removeExpired unregister
 * SessionStore when they leave the map empty. Entries expire 24 hours after creation, checked only
 * when they are read or pruned.
 */
package com.tapsdk.tapad.internal.install;

import android.content.Context;

import androidx.annotation.Nullable;

import com.tapsdk.tapad.AppContextInitializer;
import com.tapsdk.tapad.TapAdType;
import com.tapsdk.tapad.ErrorLogger;
import com.tapsdk.tapad.SessionStore;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.TrackBackData;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 待安装会话存储（内存）
 */
public final class PendingInstallStore {

    /**
     * All fields are final. startTime is taken at construction and used both for expiry and for
     * the elapsed time in progress events.
     */
    public static final class PendingInstall {
        public final int sessionId;
        public final String packageName;
        public final AdInfo adInfo;
        public final TapAdType adType;
        public final InstallController.InstallCallback callback;
        public final long startTime;
        public final String source;
        public final boolean autoStart;

        public PendingInstall(int sessionId, String packageName, AdInfo adInfo, TapAdType adType, InstallController.InstallCallback callback, String source, boolean autoStart) {
            this.sessionId = sessionId;
            this.packageName = packageName;
            this.adInfo = adInfo;
            this.adType = adType;
            this.callback = callback;
            this.startTime = System.currentTimeMillis();
            // A null source becomes "unknown", so the persisted "ts" field is never null.
            this.source = source != null ? source : "unknown";
            this.autoStart = autoStart;
        }
    }

    /**
     * Created lazily with double-checked locking on the volatile field.
     */
    public static volatile PendingInstallStore instance = null;

    /**
     * After each save, at most one entry remains per non-empty package name.
     */
    public final ConcurrentHashMap<Integer, PendingInstall> pendingInstalls = new ConcurrentHashMap<>();
    /**
     * That is 86,400,000 ms, compared against each entry's startTime.
     */
    public static final long EXPIRY_MILLIS = TimeUnit.HOURS.toMillis(24); // 24 小时过期

    // 单例访问方法
    public static PendingInstallStore getInstance() {
        if (instance == null) {
            synchronized (PendingInstallStore.class) {
                if (instance == null) {
                    instance = new PendingInstallStore();
                }
            }
        }
        return instance;
    }

    public void save(int sessionId, String packageName, AdInfo adInfo, TapAdType adType, InstallController.InstallCallback callback, long apkSize, String source, boolean autoStart) {
        // 清理过期数据
        removeExpired();

        // 检查是否已经保存过相同的 packageName（去重）
        // 如果存在相同的 packageName，移除旧的 sessionId
        if (packageName != null && !packageName.isEmpty()) {
            // Example: saving session 7 and then session 9 for the same package leaves only 9. A
            // null or empty package skips this step, so such entries can pile up. Removing here
            // never unregisters SessionStore, because an entry is added right after.
            Iterator<ConcurrentHashMap.Entry<Integer, PendingInstall>> iterator = pendingInstalls.entrySet().iterator();
            while (iterator.hasNext()) {
                ConcurrentHashMap.Entry<Integer, PendingInstall> entry = iterator.next();
                PendingInstall existing = entry.getValue();
                if (packageName.equals(existing.packageName)) {
                    // 找到相同的 packageName，移除旧的 sessionId
                    iterator.remove();
                }
            }
        }

        // 保存待安装会话
        PendingInstall pending = new PendingInstall(sessionId, packageName, adInfo, adType, callback, source, autoStart);
        // A repeated session id replaces the earlier entry.
        pendingInstalls.put(sessionId, pending);

        // 持久化到本地
        if (packageName != null) {
            // Saved only when the package name is non-null and the SDK app context is set. There
            // is a single key, so each save overwrites the previous record, and apply() writes it
            // asynchronously.
            Context appContext = AppContextInitializer.appContext;
            if (appContext != null) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("pkg", packageName);
                    json.put("sid", sessionId);
                    json.put("st", pending.startTime);
                    json.put("ts", pending.source);
                    if (adInfo != null) {
                        json.put("tid", adInfo.trackId);
                        TrackBackData trackBackData = adInfo.trackBackData;
                        if (trackBackData != null) {
                            json.put("rid", trackBackData.reqId);
                        }
                    }
                    if (adType != null) {
                        json.put("adt", adType.name());
                    }
                    appContext.getSharedPreferences("tapad_pending_install", Context.MODE_PRIVATE).edit()
                            .putString("pending_install_info", json.toString()).apply();
                } catch (Exception e) {
                    ErrorLogger.log(e, new StringBuilder("PendingInstallStore: Failed to save pending install: "));
                }
            }
        }

        // 确保 SessionStore 监听器已注册
        SessionStore.getInstance().ensureRegistered();

    }

    @Nullable
    public PendingInstall getPending(int sessionId) {
        PendingInstall pending = pendingInstalls.get(sessionId);
        if (pending == null) {
            return null;
        }
        // Example: an entry created 25 hours ago is removed and null is returned; this path does
        // not unregister SessionStore, even if the map is now empty.
        if (System.currentTimeMillis() - pending.startTime > EXPIRY_MILLIS) {
            pendingInstalls.remove(sessionId);
            return null;
        }
        return pending;
    }

    @Nullable
    public PendingInstall removePending(int sessionId) {
        // SessionStore is unregistered only when this call actually removed an entry and the map
        // is now empty.
        PendingInstall pending = pendingInstalls.remove(sessionId);
        if (pending != null && pendingInstalls.isEmpty()) {
            // 当 pendingInstalls 为空时，SessionStore 也需要被清理
            SessionStore.getInstance().unregister();
        }
        return pending;
    }

    public void removeExpired() {
        long now = System.currentTimeMillis();
        int removedCount = 0;
        Iterator<ConcurrentHashMap.Entry<Integer, PendingInstall>> iterator = pendingInstalls.entrySet().iterator();
        while (iterator.hasNext()) {
            ConcurrentHashMap.Entry<Integer, PendingInstall> entry = iterator.next();
            PendingInstall pending = entry.getValue();
            // The comparison is strict, so an entry exactly 24 hours old is kept.
            if (now - pending.startTime > EXPIRY_MILLIS) {
                iterator.remove();
                removedCount++;
            }
        }
        // SessionStore is unregistered only when this pass removed something, so calling this on
        // an empty map leaves it alone.
        if (removedCount > 0 && pendingInstalls.isEmpty()) {
            // 当 pendingInstalls 为空时，SessionStore 也需要被清理
            SessionStore.getInstance().unregister();
        }
    }
}
