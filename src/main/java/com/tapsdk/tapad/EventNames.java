/*
 * Maps numeric analytics event ids to the names they are sent under, and makes a name for any id
 * the table lacks.
 */
package com.tapsdk.tapad;

import android.util.SparseArray;

/**
 * The names under which the mediation's analytics events are sent.
 */
public final class EventNames {
    /**
     * Keyed by int without boxing; the static block fills it once, and afterwards nameOf only
     * reads it.
     */
    private static final SparseArray<String> names = new SparseArray<>();

    static {
        // The ids are not contiguous, so ids in the gaps, such as 4 or 50, fall through to the
        // generated name.
        names.put(2, "sdk_init_device");
        names.put(3, "sdk_init_start");
        names.put(6, "adn_init_called");
        names.put(7, "adn_init_fail");
        names.put(8, "adn_init_start");
        names.put(11, "ad_load_start");
        names.put(12, "space_config_request");
        names.put(13, "space_config_success");
        names.put(14, "space_config_fail");
        names.put(15, "code_bit_loader_created");
        names.put(16, "code_bit_loader_fail");
        names.put(47, "lua_bid_success");
        names.put(48, "lua_bid_fail");
        names.put(49, "lua_bid_item_fail");
        names.put(60, "lua_script_request");
        names.put(61, "lua_script_success");
        names.put(62, "lua_script_fail");
        names.put(63, "ad_load_fail");
        names.put(64, "ad_load_success");
        names.put(71, "waterfall_start");
        names.put(72, "waterfall_end");
        names.put(73, "rtb_start");
        names.put(74, "rtb_end");
        names.put(75, "reveal_start");
        names.put(76, "reveal_end");
        names.put(77, "load_task_rejected");
    }

    /** Ids without a name of their own are sent as sdk_event_<id>. */
    public static String nameOf(int eventType) {
        // SparseArray.get returns null for an absent id, which picks the fallback below.
        String name = names.get(eventType);
        // For example, 12 gives space_config_request, while 5, not in the table, gives
        // sdk_event_5.
        return name != null ? name : "sdk_event_" + eventType;
    }
}
