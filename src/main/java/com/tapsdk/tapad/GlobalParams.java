package com.tapsdk.tapad;

import java.util.HashMap;

/**
 * Values added to every event of a Compass instance.
 */
public final class GlobalParams {
    public HashMap<String, Object> values = new HashMap<>();
}
