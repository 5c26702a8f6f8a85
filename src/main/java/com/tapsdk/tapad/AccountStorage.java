package com.tapsdk.tapad;

import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.api.LoginService;
import com.taptap.sdk.servicemanager.ServiceManager;

import org.json.JSONObject;

/**
 * The signed-in TapTap account, as the login module offers it through the service registry.
 */
public final class AccountStorage {
    /** {"openid", "unionid", "name"} of the current account; "" when no one is signed in. */
    public static String getAccountJson() {
        try {
            LoginService login = ServiceManager.getService(LoginService.class);
            TapTapAccount account = login == null ? null : login.getCurrentTapAccount();
            if (account == null) {
                return "";
            }
            JSONObject json = new JSONObject();
            json.put("openid", account.getOpenId());
            json.put("unionid", account.getUnionId());
            json.put("name", account.getName());
            return json.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
