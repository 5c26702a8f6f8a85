package com.tapsdk.tapad;

import java.util.HashMap;
import java.util.Map;

/**
 * One Compass analytics instance per instance id ("dirichlet_adn" for the mediation, "tap_adn"
 * for the TapAd core).
 */
public final class CompassFactory {
    private static final Map<String, CompassCore> instances = new HashMap<>();

    public static synchronized CompassCore get(String instanceId) {
        CompassCore core = instances.get(instanceId);
        if (core == null) {
            core = new CompassCore(instanceId);
            instances.put(instanceId, core);
        }
        return core;
    }
}
