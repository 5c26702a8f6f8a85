/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.tapsdk.tapad.internal.install;

public abstract class InstallerBase {
}
