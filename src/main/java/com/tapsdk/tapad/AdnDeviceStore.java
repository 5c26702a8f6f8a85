/*
 * Keeps the adn_did the server gave this device in a private SharedPreferences file and turns it
 * into the protobuf device message for bid requests. getInstance lazily creates one shared store
 * with double-checked locking on a volatile field.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tapsdk.tapad.model.entities.TapAdReq$AdnDevice;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;

/**
 * Keeps the adn_did the TapAd server gave this device.
 */
public final class AdnDeviceStore {
    private static volatile AdnDeviceStore instance;
    public final SharedPreferences preferences;

    public AdnDeviceStore(Context context) {
        this.preferences = context.getApplicationContext().getSharedPreferences("tapad_adn_device", Context.MODE_PRIVATE);
    }

    public static AdnDeviceStore getInstance(Context context) {
        // The context is used only by the first call that creates the store; later calls ignore
        // it.
        if (instance == null) {
            synchronized (AdnDeviceStore.class) {
                if (instance == null) {
                    instance = new AdnDeviceStore(context);
                }
            }
        }
        return instance;
    }

    /** null while the server has given none. */
    public TapAdReq$AdnDevice buildAdnDevice() {
        String adnDid = preferences.getString("adn_did", "");
        // A missing key reads back as empty, so no message is built until saveAdnDid has stored an
        // id.
        if (TextUtils.isEmpty(adnDid)) return null;
        GeneratedMessageLite.Builder builder = TapAdReq$AdnDevice.newBuilder();
        TapAdReq$AdnDevice.setAdnDid((TapAdReq$AdnDevice) builder.instance, adnDid);
        return (TapAdReq$AdnDevice) builder.build();
    }

    public void saveAdnDid(String adnDid) {
        // apply() writes to disk in the background, but the in-memory value changes at once, so a
        // following buildAdnDevice sees it.
        preferences.edit().putString("adn_did", adnDid).apply();
    }
}
