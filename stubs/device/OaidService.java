// Stand-in for the phone's OAID service: the vendor's advertising id service that Chinese
// Android phones carry (a device service, not part of the app). It answers with this device's
// id, made once on the first ask and kept on the device.
package device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class OaidService {
    private static final String PREFS = "device_oaid_service";

    public static synchronized String getOaid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String oaid = prefs.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            prefs.edit().putString("oaid", oaid).commit();
        }
        return oaid;
    }
}
