/*
 * Enum singleton that keeps one random UUID per installation in SharedPreferences, creating and
 * saving it the first time it is requested.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tapsdk.tapad.log.TapADLogger;

import java.util.UUID;

/**
 * Guid 存储类
 */
public enum GuidStore {

    INSTANCE;

    public SharedPreferences prefs;

    /**
     * 初始化
     * @param ctx 上下文
     */
    public final void init(Context ctx) {
        // Locking on the class means concurrent init calls open the preferences only once, and
        // later calls keep that first instance.
        synchronized (GuidStore.class) {
            if (null == this.prefs) {
                this.prefs = ctx.getApplicationContext().getSharedPreferences("w8", Context.MODE_PRIVATE);
            }
        }
    }

    /**
     * 获取Guid
     * @return Guid
     */
    public final String getGuid() {
        String guid = "";
        try {
            // init must run first; otherwise prefs is null, this call throws inside the try, the
            // error is logged and the empty string is returned.
            String stored = this.prefs.getString("GUID", "");
            if (!TextUtils.isEmpty(stored)) return stored;

            guid = UUID.randomUUID().toString();
            if (this.prefs != null) {
                this.prefs.edit().putString("GUID", guid).apply();
            }
        } catch (Exception e) {
            TapADLogger.e(e.getMessage(), e);
        }
        return guid;
    }
}
