package com.tapsdk.tapad;

/**
 * Where CacheManager keeps a value: for this run of the app, or on disk.
 */
public enum StorageType {
    APPLICATION,
    PERSISTENT
}
