/*
 * Copies the global config response's compass endpoints, event hosts and TTL, and its experiments
 * as ExperimentEntry pairs, into this object during construction, while its remote config pairs
 * are gathered into a map and pushed to the shared RemoteConfig holder.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.TapAdResp$GlobalConfigResponse;
import com.tapsdk.tapad.model.entities.TapAdResp$KeyValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The global config as the TapAd core uses it. Its remote config values go to RemoteConfig.
 */
public final class TapAdConfiguration {
    public final List<String> compassEndpoints;
    public final List<String> compassEventHosts;
    public final int compassTtlMinutes;
    public final ExperimentConfig experimentConfig = new ExperimentConfig();

    public static final class ExperimentConfig {
        public final ArrayList<ExperimentEntry> experiments = new ArrayList<>();
    }

    public TapAdConfiguration(TapAdResp$GlobalConfigResponse response) {
        compassEndpoints = new ArrayList<>(response.getCompassEndpointsList());
        compassEventHosts = new ArrayList<>(response.getCompassEventHostsList());
        compassTtlMinutes = response.getCompassTtlMinutes();
        // Experiments keep the response's order, and a repeated key stays as a separate entry.
        for (TapAdResp$KeyValue experiment : response.getExperimentsList()) {
            experimentConfig.experiments.add(new ExperimentEntry(experiment.getKey(), experiment.getValue()));
        }
        Map<String, Object> remote = new HashMap<>();
        // A later pair with the same key replaces an earlier one in the map.
        for (TapAdResp$KeyValue value : response.getRemoteConfigList()) {
            remote.put(value.getKey(), value.getValue());
        }
        // So building one has a side effect: the shared holder takes this response's values.
        RemoteConfig.RemoteConfigHolder.INSTANCE.update(remote);
    }
}
