// Stand-in for the TapTap compliance module's options (outside code).
package com.taptap.sdk.compliance.option

data class TapTapComplianceOptions(val showSwitchAccount: Boolean, val useAgeRange: Boolean)
