/*
 * Typed request marker whose ApiResponse payload is a ReportResult, passed to the user activity
 * report post.
 */
package com.tapsdk.tapad;

public final class ReportResponseType extends BaseRequest<ApiResponse<ReportResult>> {

}
