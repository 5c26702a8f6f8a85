/*
 * Returns the int array that EnumOrdinals.of gives for 3.
 */
package com.tapsdk.tapad;

public final class ValuesHolder {
  public static int[] _values() {
    return EnumOrdinals.of(3);
  }
}
