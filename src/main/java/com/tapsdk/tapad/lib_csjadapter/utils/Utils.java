/*
 * Reads two values out of the CSJ SDK by reflection: the app id held in a static TTAdConfig field
 * of TTAdSdk, and a bidding object's price taken from its media extra info map.
 */
package com.tapsdk.tapad.lib_csjadapter.utils;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTClientBidding;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

public class Utils {
    /**
     * 通过反射机制获取穿山甲的APPID
     */
    public static String getAppId() {
        // Only static fields can be read with get(null); instance fields throw and are skipped.
        // The first field holding a TTAdConfig wins, and if none does the result is "".
        for (Field f : TTAdSdk.class.getDeclaredFields()) {
            try {
                f.setAccessible(true);
                Object object = f.get(null);
                if (object instanceof TTAdConfig) {
                    return ((TTAdConfig) object).getAppId();
                }
            } catch (Exception e) {

            }
        }
        return "";
    }

    /**
     * 通过反射机制获取穿山甲竞价价格
     */
    public static long getCSJPrice(TTClientBidding ttClientBidding) {
        try {
            Method getMediaExtraInfo = ttClientBidding.getClass().getMethod("getMediaExtraInfo");
            Map mediaExtraInfo = (Map) getMediaExtraInfo.invoke(ttClientBidding);
            // Any exception, such as a missing method, a null map, an absent price or a value that
            // cannot be cast to int, gives 0.
            return (int) mediaExtraInfo.get("price");
        } catch (Exception e) {
            return 0;
        }
    }
}
