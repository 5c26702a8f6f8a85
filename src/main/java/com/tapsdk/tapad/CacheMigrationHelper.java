package com.tapsdk.tapad;

import android.content.Context;
import android.content.SharedPreferences;

import com.tapsdk.tapad.log.TapADLogger;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Helper class to migrate cache data from old SharedPreferences to new unified cache.
 */
public final class CacheMigrationHelper {

    /**
     * Migrate data from various old SharedPreferences to new unified cache.
     */
    public static void migrateCache(Context context) {
        try {
            SharedPreferences migrationFlag = context.getSharedPreferences("tap_cache_migrated_keys", Context.MODE_PRIVATE);

            // Track which migrations have been done using a set of migrated keys
            Set<String> migratedKeys = migrationFlag.getStringSet("migrated_keys", new HashSet<>());
            // The set from getStringSet must not be modified. migratedKeys serves only for
            // skipping, while new tracking keys go into this copy, and the copy is what gets
            // saved.
            HashSet<String> newMigratedKeys = new HashSet<>(migratedKeys);

            int totalChanges = 0;

            // Migration 1: "SimpleCache" -> PERSISTENT
            totalChanges += migrateSharedPreferences(context, "SimpleCache", migratedKeys, newMigratedKeys,
                    StorageType.PERSISTENT, null);

            // Migration 2: tap_ad_kit_info -> PERSISTENT
            totalChanges += migrateSharedPreferences(context, "tap_ad_kit_info", migratedKeys, newMigratedKeys,
                    StorageType.PERSISTENT, null);

            // Migration 3: AdExperiment -> APPLICATION with prefix
            totalChanges += migrateSharedPreferences(context, "AdExperiment", migratedKeys, newMigratedKeys,
                    StorageType.APPLICATION, "exp_");

            // The set is saved only when something moved. A run that copies nothing leaves the
            // stored set unchanged.
            if (totalChanges > 0) {
                // Save migration state
                migrationFlag.edit().putStringSet("migrated_keys", newMigratedKeys).apply();
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, and migration state is not saved on this path.
            TapADLogger.e("CacheMigrationHelper: Failed to migrate cache data", e);
        }
    }

    /**
     * Generic migration method with tracking to prevent duplicate migrations.
     */
    public static int migrateSharedPreferences(Context context, String sourceName,
                                                Set<String> migratedKeys, HashSet<String> newMigratedKeys,
                                                StorageType storageType, String keyPrefix) {
        // Returns the number of entries copied, also those copied before an exception, so that
        // their tracking keys in newMigratedKeys get saved.
        int count = 0;

        try {
            SharedPreferences oldPrefs = context.getSharedPreferences(sourceName, Context.MODE_PRIVATE);
            Map<String, ?> allEntries = oldPrefs.getAll();

            if (allEntries.isEmpty()) {
                return 0;
            }

            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                String originalKey = entry.getKey();
                Object value = entry.getValue();

                // Create tracking key: "source:original_key"
                String trackingKey = sourceName + ":" + originalKey;

                // Skip if already migrated
                if (migratedKeys.contains(trackingKey)) {
                    continue;
                }

                // Apply prefix if needed
                String newKey = keyPrefix != null ? keyPrefix + originalKey : originalKey;

                // Migrate based on type
                if (value instanceof String) {
                    CacheManager.getInstance().put(newKey, (String) value, storageType);
                    newMigratedKeys.add(trackingKey);
                    count++;
                    Objects.toString(storageType);
                } else if (value instanceof Integer) {
                    CacheManager.getInstance().put(newKey, (Integer) value, storageType);
                    newMigratedKeys.add(trackingKey);
                    count++;
                    Objects.toString(storageType);
                } else if (value instanceof Long) {
                    CacheManager.getInstance().put(newKey, (Long) value, storageType);
                    newMigratedKeys.add(trackingKey);
                    count++;
                    Objects.toString(storageType);
                } else if (value instanceof Boolean) {
                    CacheManager.getInstance().put(newKey, (Boolean) value, storageType);
                    newMigratedKeys.add(trackingKey);
                    count++;
                    Objects.toString(storageType);
                }
            }
        } catch (Exception e) {
            TapADLogger.e("CacheMigrationHelper: Failed to migrate from " + sourceName, e);
            return count;
        }

        return count;
    }
}
