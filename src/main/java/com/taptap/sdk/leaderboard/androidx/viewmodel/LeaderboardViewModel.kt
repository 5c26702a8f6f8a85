/*
 * Holds the page address as a state flow that starts as Loading. getLeaderboardUrl replaces it
 * with Error for a blank board id, or with Success carrying the address built from the SDK's
 * client id.
 */
package com.taptap.sdk.leaderboard.androidx.viewmodel

import androidx.lifecycle.ViewModel
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.leaderboard.data.remote.LeaderboardApi
import com.taptap.sdk.leaderboard.ui.UiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class LeaderboardViewModel(private val sdkOptions: TapTapSdkOptions) : ViewModel() {
    private val _webViewState = MutableStateFlow<UiState<String>>(UiState.Loading)

    /** The address of the board's page, once asked for. */
    val webViewState: StateFlow<UiState<String>> = _webViewState

    fun getLeaderboardUrl(leaderboardId: String, collection: String) {
        // A board id of only spaces, such as "  ", is blank and gives Error; the collection is not
        // checked and may be empty.
        _webViewState.value = if (leaderboardId.isBlank()) {
            UiState.Error("empty leaderboard id")
        } else {
            UiState.Success(LeaderboardApi.pageUrl(sdkOptions.clientId, leaderboardId, collection))
        }
    }
}
