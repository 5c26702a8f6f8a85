/*
 * Permission-gated telephony reads. Both access checks accept READ_PHONE_STATE on any version,
 * READ_BASIC_PHONE_STATE from API 33 and READ_PRECISE_PHONE_STATE from API 31. hasPhoneAccess also
 * accepts carrier privileges, and getDataNetworkType queries the TelephonyManager only when that
 * check passes.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

public final class TelephonyUtils {

	public static boolean hasPermission(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean hasPhoneStatePermission(Context context) {
		if (context == null) return false;

		if (hasPermission(context, "android.permission.READ_PHONE_STATE")) return true;

		int sdkInt = Build.VERSION.SDK_INT;
		if (sdkInt >= Build.VERSION_CODES.TIRAMISU &&
				hasPermission(context, "android.permission.READ_BASIC_PHONE_STATE")) return true;

		if (sdkInt >= Build.VERSION_CODES.S)
			return hasPermission(context, "android.permission.READ_PRECISE_PHONE_STATE");

		return false;
	}

	public static boolean hasPhoneAccess(Context context, TelephonyManager tm) {
		if (tm == null || context == null) return false;

		if (hasPermission(context, "android.permission.READ_PHONE_STATE")) return true;

		int sdkInt = Build.VERSION.SDK_INT;
		if (sdkInt >= Build.VERSION_CODES.TIRAMISU &&
				hasPermission(context, "android.permission.READ_BASIC_PHONE_STATE")) return true;

		if (sdkInt >= Build.VERSION_CODES.S &&
				hasPermission(context, "android.permission.READ_PRECISE_PHONE_STATE")) return true;

		try {
			// Carrier privileges are the last fallback, and a SecurityException counts as no
			// access.
			return tm.hasCarrierPrivileges();
		} catch (SecurityException ignored) {
			return false;
		}
	}

	public static int getDataNetworkType(Context context, TelephonyManager tm, ExceptionCallback callback) {
		// 0 is TelephonyManager.NETWORK_TYPE_UNKNOWN, returned both when access is missing and
		// when the query throws.
		if (!hasPhoneAccess(context, tm)) return 0;
		try {
			return tm.getDataNetworkType();
		} catch (Exception e) {
			// The callback is optional and hears only about exceptions thrown by the query itself.
			if (callback != null) callback.onError(e);
		}
		return 0;
	}

	@FunctionalInterface
	public interface ExceptionCallback {
		void onError(Exception e);
	}
}
