/*
 * Builds LeaderboardViewModel with the SDK options it needs. A request for any class that
 * LeaderboardViewModel can be assigned to, such as ViewModel itself, passes the check. Any other
 * class throws IllegalArgumentException.
 */
package com.taptap.sdk.leaderboard.androidx

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.leaderboard.androidx.viewmodel.LeaderboardViewModel

class LeaderboardFactory(private val sdkOptions: TapTapSdkOptions) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        require(modelClass.isAssignableFrom(LeaderboardViewModel::class.java)) { "Unknown view model $modelClass" }
        @Suppress("UNCHECKED_CAST")
        return LeaderboardViewModel(sdkOptions) as T
    }
}
