package com.tapsdk.tapad;

/**
 * The core's error reports.
 */
public enum ErrorCode {
    FAIL_TO_GET_AD_INFO
}
