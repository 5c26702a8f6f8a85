package com.tapsdk.tapad;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The hosts the TapAd core's requests may go to, as the remote config lists them.
 */
public final class NetHostWhitelist {
    public static final List<String> hosts = Collections.synchronizedList(new ArrayList<>());

    public static final class Holder {
        public static final NetHostWhitelist INSTANCE = new NetHostWhitelist();
    }
}
