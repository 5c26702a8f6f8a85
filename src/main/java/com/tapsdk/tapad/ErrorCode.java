/*
 * Lists the core's reportable failures; ErrorReporter sends a code's name as the event's code
 * parameter.
 */
package com.tapsdk.tapad;

/**
 * The core's error reports.
 */
public enum ErrorCode {
    FAIL_TO_GET_AD_INFO,
    CLIENT_FAIL_ON_ACTIVITY_CREATED,
    FAIL_TO_CREATE_BREAK_POINT_STORE_ON_SQL_LITE,
    FAIL_TO_GET_PACKAGE_INFO,
    FAIL_TO_SHOW_ERROR_VIEW
}
