/*
 * Holds one Lua bid script and its settings in static fields and uses it to re-price the ads
 * cached for a request. configure stores the name, cache TTL and timeout, stamps configTime and
 * loads the script into LuaRuntimeHolder's script map through loadScript. reportBidResults later
 * builds a parameter table of media configs, code-bit configs and deduplicated ad infos, runs
 * runScript on ThreadManager's executor under timeoutMillis, writes the returned prices back to
 * the matching ads, and records event 47 on full success or 48 otherwise. configure must run
 * before reportBidResults, because runScript looks the script up by the current scriptName.
 */
package com.tapsdk.tapad.group.ads;

import android.os.SystemClock;
import android.util.Log;

import com.tapsdk.tapad.AdBuilder;
import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.Globals;
import com.tapsdk.tapad.LuaError;
import com.tapsdk.tapad.LuaFunction;
import com.tapsdk.tapad.LuaRuntimeHolder;
import com.tapsdk.tapad.LuaTable;
import com.tapsdk.tapad.LuaValue;
import com.tapsdk.tapad.AnalyticsTracker;
import com.tapsdk.tapad.group.config.AdCodeBitConfig;
import com.tapsdk.tapad.group.config.AdSpaceConfig;
import com.tapsdk.tapad.group.config.DirichletAdManager2;
import com.tapsdk.tapad.group.config.MediaConfig;
import com.tapsdk.tapad.group.config.ThreadManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 专门负责：
 * 1. 初始化/更新 Lua 竞价脚本
 * 2. 同步执行 Lua 并上报竞价结果
 */
public final class LuaBidReporter {

    // ----- 常量 -----
    private static final String TAG = "LuaScriptManager";

    // ----- 配置 -----
    public static boolean enabled;
    public static String scriptName = "";
    /**
     * The default TTL is 86,400,000 ms (24 hours); configure replaces it with a value given in
     * seconds.
     */
    public static long cacheTtl = 86400L * 1000;
    /**
     * The default wait for one script run is 100 ms.
     */
    public static long timeoutMillis = 100L;

    // ----- 运行时状态 -----
    public static long configTime;

    /**
     * Converts the TTL from seconds, so 3600 becomes 3,600,000 ms, resets configTime to the
     * current uptime, and loads the script through ThreadManager.syncExecute.
     */
    public static void configure(final String scriptName, final String scriptBody,
                                 final long cacheTtlSeconds, final long timeoutMilliseconds) {
        LuaBidReporter.scriptName = scriptName;
        LuaBidReporter.cacheTtl = cacheTtlSeconds * 1000;
        LuaBidReporter.timeoutMillis = timeoutMilliseconds;
        // 记录配置时间
        LuaBidReporter.configTime = SystemClock.elapsedRealtime();
        // 使用ThreadManager的同步方法
        ThreadManager.syncExecute(() -> loadScript(scriptName, scriptBody));
    }

    /**
     * Reads scriptName at call time, so a later configure changes which script runs; every failure
     * is thrown as a RuntimeException, which the caller's future then reports.
     */
    public static LuaValue runScript(final Map<String, Object> requestParams) {
        LuaRuntimeHolder instance = LuaRuntimeHolder.getInstance();
        String name = scriptName;
        try {
            LuaValue script = (LuaValue) instance.scripts.get(name);
            if (script == null) {
                throw new RuntimeException("Script not found: " + name);
            }
            // The request map is converted to a Lua value and passed as the only argument; the
            // script must return a table.
            LuaValue result = script.call(LuaRuntimeHolder.toLuaValue(requestParams));
            if (result == null || !result.isTable()) {
                throw new RuntimeException("Script must return a table with price, reason, and debug_info");
            }
            return result.checkTable();
        } catch (LuaError e) {
            Log.e(TAG, "Lua script execution error: " + e.getMessage());
            throw new RuntimeException("Lua script execution failed", e);
        }
    }

    public static void loadScript(String name, String script) {
        LuaRuntimeHolder instance = LuaRuntimeHolder.getInstance();
        try {
            // 脚本末尾追加 return，使加载结果为同名函数
            String source = script + "\n return " + name;
            Globals globals = instance.globals;
            Globals.StrReader reader = new Globals.StrReader(source);
            LuaValue loaded = globals.load(new Globals.UTF8Stream(reader), name, "t", globals).call();
            LuaFunction function;
            if (loaded.isFunction()) {
                function = (LuaFunction) loaded;
            } else {
                function = null;
            }
            // If the chunk did not return a function, the global of the same name is tried
            // instead.
            if (function == null) {
                LuaValue global = getField(instance.globals, name);
                if (global.isFunction()) {
                    function = (LuaFunction) global;
                }
            }
            // When neither lookup gives a function, nothing is stored and any script already held
            // under that name stays in place.
            if (function != null) {
                instance.scripts.put(name, function);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to load script: " + name, e);
            throw new RuntimeException("Script loading failed: " + e.getMessage());
        }
    }

    // 按字符串键从表中取值
    private static LuaValue getField(LuaTable table, String name) {
        LuaValue key = LuaValue.valueOf(name);
        LuaValue value = table.rawGet(key);
        if (value.isNil() && table.getMetatable() != null) {
            value = table.get(key);
        }
        return value;
    }


    /**
     * 竞价结果汇报方法
     */
    public static <T extends DirichletAd<T, B>, B extends AdBuilder<T, B>>
    void reportBidResults(AdRequest request, AdCache<T, B> adCache, AdSpaceConfig config, List<AdCodeBitConfig> codeBitConfigs) {
        // Returns when there is no cache, or when there are no more cached ads than the space
        // wants (3 ads with an ads count of 3 means nothing to choose), or when more than cacheTtl
        // has passed since configure.
        if (adCache == null || adCache.ads.isEmpty() || adCache.ads.size() <= config.getAdsCount() || SystemClock.elapsedRealtime() - configTime > cacheTtl) {
            return;
        }

        // 1. 获取广告列表并去重，使用trackId作为key避免重复的DirichletAd对象
        Map<String, T> adTrackIdDict = new HashMap<>();
        // Iterates a copy of the cache list; ads sharing a trackId collapse to the last one seen,
        // which is the one later re-priced.
        for (T ad : new ArrayList<>(adCache.ads)) {
            adTrackIdDict.put(ad.trackId, ad);
        }
        List<T> adInfoList = new ArrayList<>(adTrackIdDict.values());

        // 2. 预生成公共参数
        Map<String, Object> baseParams = new HashMap<>();
        baseParams.put("ad_request_id", request.requestId);
        baseParams.put("ad_space_id", config.spaceId);

        // 3. 构造 Lua 参数
        Map<String, Object> lua_params = new HashMap<>();

        List<Map<String, Object>> media_config_list = new ArrayList<>();
        // Every media config known to the coordinator is sent, not only those of this space.
        for (MediaConfig mediaConfig : new ArrayList<>(DirichletAdManager2.getInstance().coordinator.mediaConfigs.values())) {
            Map<String, Object> mediaConfigMap = mediaConfig.toMap();
            media_config_list.add(mediaConfigMap);
        }
        List<Map<String, Object>> code_bit_config_list = new ArrayList<>();
        for (AdCodeBitConfig codeBitConfig : codeBitConfigs) {
            code_bit_config_list.add(codeBitConfig.toMap(request));
        }
        List<Map<String, Object>> ad_info_list = new ArrayList<>();
        for (T ad : adInfoList) {
            ad_info_list.add(ad.toMap());
        }
        lua_params.put("media_configs", media_config_list);  // 媒体预设配置
        lua_params.put("code_bit_configs", code_bit_config_list);                 // 广告位配置
        lua_params.put("ad_infos", ad_info_list);    // 广告信息
        lua_params.put("select_count", config.getAdsCount());        // 期望选择数量
        // 4. 提交任务到线程池，使用Future处理同步执行，支持超时
        boolean success = false;
        boolean itemFailed = false;
        String error_msg = "";
        String error_stack_trace = "";
        String lua_debug_info = "";
        boolean interrupted = false;
        try {
            // 提交任务并获取Future
            Future<LuaValue> future = ThreadManager.executor.submit(() -> runScript(lua_params));

            LuaValue luaValue;
            // An interrupt does not end the wait: it is noted and get is called again with the
            // full timeout. A timeout cancels the task and rethrows, and a failure inside the
            // script comes out of get as an exception; both lead to event 48.
            while (true) {
                try {
                    // 等待任务完成，支持超时
                    luaValue = future.get(timeoutMillis, TimeUnit.MILLISECONDS);
                    break;
                } catch (InterruptedException e) {
                    // 记下中断后重新等待，等待结束后再恢复中断标记
                    interrupted = true;
                } catch (TimeoutException e) {
                    // 超时后取消脚本任务，不再占用线程
                    future.cancel(true);
                    throw e;
                }
            }
            LuaTable luaTable = luaValue.checkTable();
            LuaTable result_list = getField(luaTable, "win_loss_list").checkTable();
            // Lua lists are 1-based, so indexes run from 1 through length().
            for (int i = 1; i <= result_list.length(); i++) {
                try {
                    LuaTable result_item = result_list.get(i).checkTable();
                    String ad_track_id = getField(result_item, "ad_track_id").toJavaString();
                    long price = getField(result_item, "price").toLong();
                    long fp = 0;
                    long sp = 0;
                    boolean win = getField(result_item, "is_win").toBoolean();
                    // A winner gets the second price and a loser the price it lost to; the other
                    // field stays 0.
                    if (win) {
                        sp = getField(result_item, "second_price").toLong();
                    } else {
                        fp = getField(result_item, "win_price").toLong();
                    }
                    // Entries whose track id matches no cached ad are skipped without error.
                    T ad = adTrackIdDict.get(ad_track_id);
                    if (ad != null) {
                        ad.bp = price;
                        ad.fp = fp;
                        ad.sp = sp;
                    }
                } catch (Exception e) {
                    // A bad entry records event 49 and the loop continues; its error fields stay
                    // in baseParams and go out with the final event.
                    itemFailed = true;
                    baseParams.put("error_code", -1);
                    baseParams.put("error_msg", e.getMessage());
                    baseParams.put("error_stack_trace", Arrays.toString(e.getStackTrace()));
                    baseParams.put("extra", result_list.toJavaString());
                    baseParams.put("index", i);
                    AnalyticsTracker.getInstance().recordEvent(49, baseParams);
                }
            }
            LuaValue debug_info = getField(luaTable, "debug_info");
            lua_debug_info = debug_info.toJavaString();
            baseParams.put("lua_debug_info", lua_debug_info);
            // Success is set only after every entry and the debug info have been read.
            success = true;
        } catch (Exception error) {
            success = false;
            error_msg = error.getMessage();
            error_stack_trace = Arrays.toString(error.getStackTrace());
            baseParams.put("error_code", -1);
            baseParams.put("error_msg", error_msg);
            baseParams.put("error_stack_trace", error_stack_trace);
        }
        // The interrupt flag is restored only after the wait has finished, so waiting was not cut
        // short.
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        int event_id;
        // Event 47 needs both the overall run and every entry to succeed; otherwise the per-entry
        // extra is dropped and the full Lua parameters are attached to event 48.
        if (success && !itemFailed) {
            event_id = 47;
        } else {
            baseParams.remove("extra");
            baseParams.put("lua_params", lua_params.toString());
            event_id = 48;
        }
        AnalyticsTracker.getInstance().recordEvent(event_id, baseParams);
    }
}
