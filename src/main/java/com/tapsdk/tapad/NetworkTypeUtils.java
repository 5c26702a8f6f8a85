/*
 * Classifies the active network for requests. Ethernet and wifi are taken from the network's
 * transports, in that order. Only a cellular network goes on to ask TelephonyUtils for its radio
 * type, which the switch maps to a generation. Any exception on the way yields "0".
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;

/**
 * The device's connection as the ConnectType numbers: 0 unknown, 1 ethernet, 2 wifi, 3 mobile of
 * an unknown generation, 4 2G, 5 3G, 6 4G, 7 5G.
 */
public final class NetworkTypeUtils {
    public static String getNetworkCode(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
            // With no active network there are no capabilities, so the answer is "0".
            if (capabilities == null) {
                return "0";
            }
            // A network with both ethernet and wifi transports reports "1", since ethernet is
            // checked first.
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return "1";
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return "2";
            }
            // A network with none of the three transports reports "0", not "3".
            if (!capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return "0";
            }
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Example: NETWORK_TYPE_HSPAP falls in the second group and gives "5".
            switch (TelephonyUtils.getDataNetworkType(context, telephony, null)) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return "4";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return "5";
                case TelephonyManager.NETWORK_TYPE_LTE:
                // IWLAN is reported as 4G, like LTE.
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return "6";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "7";
                // Every radio type not listed, unknown included, counts as mobile of an unknown
                // generation.
                default:
                    return "3";
            }
        } catch (Exception e) {
            return "0";
        }
    }
}
