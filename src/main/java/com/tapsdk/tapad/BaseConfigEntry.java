package com.tapsdk.tapad;

/**
 * The base of AdConfigEntry; no first-commit file gives it members.
 */
public abstract class BaseConfigEntry {
}
