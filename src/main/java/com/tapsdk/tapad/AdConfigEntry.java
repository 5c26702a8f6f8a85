/*
 * Declares a config entry type that adds nothing to BaseConfigEntry.
 */
package com.tapsdk.tapad;

public final class AdConfigEntry extends BaseConfigEntry {
}
