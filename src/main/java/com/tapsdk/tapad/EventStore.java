/*
 * Keeps analytics events and pending connection URLs in a SharedPreferences file per instance, and
 * push action state in a second file per instance. Each list is saved as a single string whose
 * entries are joined by ":::". Every change reads the whole list, edits it and writes the whole
 * string back with apply, so the disk write happens asynchronously. The methods that change lists
 * are synchronized, so two read-modify-write sequences on one instance do not interleave;
 * getEvents and getConnections are not synchronized.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 事件存储器.
 *
 * <p>本类负责本地持久化存储事件、偏好项和推送相关的中间状态，底层委托给 SharedPreferences，
 * 支持事件列表、连接列表、自定义键值对、Advertising ID 及推送动作等数据的序列化读写和删除。
 */
public final class EventStore {
    /**
     * EVENTS, CONNECTIONS, ADVERTISING_ID and the keys given to setPreference all live in this one
     * file, so setPreference with one of those key names would replace that entry.
     */
    public final SharedPreferences store;
    public final SharedPreferences messagingPrefs;
    public final String instanceId;

    /**
     * 构造 EventStore 对象.
     * instanceId 用于应用多实例支持，每个实例的存储文件名与其他实例独立
     *
     * <p>允许与不允许的示例：
     * <pre>{@code
     * // 正常创建 EventStore 对象
     * android.content.Context context = ...; // 已获取的 Context
     * String instanceId = "com.example.app"; // 实例 ID
     * new EventStore(context, instanceId); // 返回：EventStore 对象
     *
     * // 传入 context 为 null
     * new EventStore(null, "com.example.app"); // 抛出异常：IllegalArgumentException
     *
     * // 传入空的 instanceId
     * new EventStore(context, ""); // 抛出异常：IllegalArgumentException
     *
     * // 传入 null 的 instanceId
     * new EventStore(context, null); // 抛出异常：IllegalArgumentException
     * }</pre>
     *
     * @param context    应用 Context，用于访问 SharedPreferences
     * @param instanceId 实例 ID，用于命名存储文件
     */
    public EventStore(Context context, String instanceId) {
        if (context == null) {
            throw new IllegalArgumentException("must provide valid context");
        }
        if (instanceId == null || instanceId.isEmpty()) {
            throw new IllegalArgumentException("instanceId must not be null or empty");
        }
        this.instanceId = instanceId;
        // Adding the instance id to the name gives each id its own files; for example, "abc" gives
        // COUNTLY_STORE_abc.
        String storeName = "COUNTLY_STORE_".concat(instanceId);
        String messagingName = "ly.count.android.api.messaging_".concat(instanceId);
        this.store = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
        this.messagingPrefs = context.getSharedPreferences(messagingName, Context.MODE_PRIVATE);
    }

    /** 将事件对象写入本地存储. */
    public synchronized void recordEvent(String key, HashMap segmentation, HashMap count,
                                         HashMap sum, HashMap duration, HashMap customSegmentation,
                                         long startOfResponseTime, int hourOfDay, int dayOfWeek, int timeZone) {
        StoredEvent eventModel = new StoredEvent();
        eventModel.key = key;
        eventModel.segmentation = segmentation;
        eventModel.sum = sum;
        eventModel.count = count;
        eventModel.duration = duration;
        eventModel.customSegmentation = customSegmentation;
        eventModel.startOfResponseTime = startOfResponseTime;
        eventModel.hourOfDay = hourOfDay;
        eventModel.dayOfWeek = dayOfWeek;
        eventModel.timeZone = timeZone;
        // The totals always start at zero here; nothing in this method accumulates them.
        eventModel.totalSum = 0;
        eventModel.totalDuration = 0;

        // getEvents returns the list sorted by EventComparator. The new event is appended at the
        // end, but the next read sorts the list again.
        ArrayList<StoredEvent> events = getEvents();
        // At 100 stored events a new event is dropped without notice; older events are never
        // removed to make room.
        if (events.size() < 100) {
            events.add(eventModel);

            SharedPreferences.Editor editor = store.edit();
            ArrayList<String> strEvents = new ArrayList<>();
            for (StoredEvent e : events) {
                strEvents.add(e.toJson().toString());
            }
            String savedEvent = joinList(strEvents);
            editor.putString("EVENTS", savedEvent).
                    apply();
        }
    }


    /** 将连接添加到本地存储. */
    public synchronized void addConnection(String url) {
        if (url != null && url.length() > 0) {
            // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before
            // anything is added.
            ArrayList<String> cons = new ArrayList<>(Arrays.asList(getConnections()));
            // At 1000 stored URLs a new URL is dropped. A URL that is already stored is added
            // again as a second entry.
            if (cons.size() < 1000) {
                cons.add(url);
                SharedPreferences.Editor editor = store.edit();
                String savedCons = joinList(cons);
                editor.putString("CONNECTIONS", savedCons).apply();
            }
        }
    }

    /** 从本地存储中删除连接. */
    public synchronized void removeConnection(String urlStr) {
        if (urlStr != null && urlStr.length() > 0) {
            ArrayList<String> cons = new ArrayList<>(Arrays.asList(getConnections()));
            // Only the first matching entry is removed, so a URL added twice stays once; if
            // nothing matches, nothing is written.
            if (cons.remove(urlStr)) {
                SharedPreferences.Editor editor = store.edit();
                String savedCons = joinList(cons);
                editor.putString("CONNECTIONS", savedCons).apply();
            }
        }
    }

    /** 从本地存储中获取所有连接. */
    public String[] getConnections() {
        String savedCons = store.getString("CONNECTIONS", "");
        // An empty string means there are no entries; splitting "" would give one empty entry,
        // which is why this check comes first. For example, "a:::b" gives ["a", "b"].
        return savedCons.length() == 0 ? new String[0] : savedCons.split(":::");
    }

    /**
     * 从本地存储中删除事件.
     *
     * @param events 待删除的事件列表
     */
    public synchronized void removeEvents(ArrayList<StoredEvent> events) {
        // events must not be null; an empty list returns without reading the store.
        if (events.size() > 0) {
            ArrayList<StoredEvent> savedEvents = getEvents();
            // Matching uses StoredEvent equality, and events with no equal stored entry are
            // ignored. If nothing is removed, the store is not rewritten.
            if (savedEvents.removeAll(events)) {
                SharedPreferences.Editor editor = store.edit();
                ArrayList<String> strEvents = new ArrayList<>();
                for (StoredEvent e : savedEvents) {
                    strEvents.add(e.toJson().toString());
                }
                String savedEvent = joinList(strEvents);
                editor.putString("EVENTS", savedEvent).
                        apply();
            }
        }
    }

    /** 从本地存储中获取所有事件. */
    public ArrayList<StoredEvent> getEvents() {
        String savedEvents = store.getString("EVENTS", "");
        String[] eventArray = savedEvents.length() == 0 ? new String[0] : savedEvents.split(":::");
        ArrayList<StoredEvent> eventArrayList = new ArrayList<>(eventArray.length);
        for (String s : eventArray) {
            // Entries that are not valid JSON, or that fromJson turns into null, are skipped, so
            // the next rewrite of the list drops them for good.
            try {
                JSONObject json = new JSONObject(s);
                StoredEvent event = StoredEvent.fromJson(json);
                if (event != null) {
                    eventArrayList.add(event);
                }
            } catch (JSONException ignored) {
            }
        }
        // Sorting happens on every read, so callers always see the comparator's order rather than
        // the order of insertion.
        Collections.sort(eventArrayList, new EventComparator());
        return eventArrayList;
    }

    /** 本地存储指定偏好项. */
    public synchronized void setPreference(String key, String value) {
        (value == null ? store.edit().remove(key) : store.edit().putString(key, value)).apply();
    }

    /** 设置 Advertising ID. */
    public void setAdvertisingId(String advertisingId) {
        store.edit().putString("ADVERTISING_ID", advertisingId).apply();
    }

    /** 清除推送相关的动作 ID 和索引. */
    public void clearPushAction() {
        // Each key is removed in its own edit, and each edit is applied separately.
        messagingPrefs.edit().remove("PUSH_ACTION_ID").apply();
        messagingPrefs.edit().remove("PUSH_ACTION_INDEX").apply();
    }

    /** 将字符串列表拼接为以 ::: 分隔的字符串. */
    public static String joinList(ArrayList<String> list) {
        // A separator follows every element except the last; for example, ["a","b","c"] gives
        // "a:::b:::c", and an empty list gives "".
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (String str : list) {
            sb.append(str);
            count++;
            if (count < list.size()) {
                sb.append(":::");
            }
        }
        return sb.toString();
    }
}
