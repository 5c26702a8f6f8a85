/*
 * Checks AppActivity's leaderboard bridge calls against a server whose base address goes into the
 * sdk.server property. One test opens the board and checks its page URL, its JavaScript interfaces
 * and its close button; the other submits scores and reads back what the server recorded. setUp
 * turns logging on, builds the activity and inits the SDK before each test, and tearDown undoes
 * the property and the logging. Results are read from ShadowLog through logged and waited for with
 * waitUntil.
 */
package com.taptap.sdk.leaderboard

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.cocos.game.AppActivity
import com.taptap.sdk.components.androidx.webview.TapSDKWebViewProgress.ProgressWebViewContainer
import com.taptap.sdk.leaderboard.androidx.LeaderboardActivity
import com.taptap.sdk.leaderboard.androidx.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import server.StandInServer

@RunWith(RobolectricTestRunner::class)
class LeaderboardTest {
    private val server = StandInServer()
    private lateinit var baseUrl: String
    private lateinit var app: AppActivity

    @Before
    fun setUp() {
        baseUrl = server.start(0)
        System.setProperty("sdk.server", baseUrl)
        // The tests read their results from the log, so logging is on before the SDK starts.
        AppActivity.enableLog = true
        app = Robolectric.buildActivity(AppActivity::class.java).setup().get()
        AppActivity.initSdk("")
        idle()
    }

    @After
    fun tearDown() {
        AppActivity.enableLog = false
        System.clearProperty("sdk.server")
        server.stop()
    }

    /** Job 9: the board's page opens in its host activity, with its bridge handlers. */
    @Test
    fun initLeaderboardSdkOpensTheBoard() {
        AppActivity.initLeaderboardSdk("")
        idle()
        assertTrue(logged("排行榜 code: 0"))
        // Robolectric does not launch started activities by itself, so the host is built from the
        // intent that initLeaderboardSdk started.
        val host = Robolectric.buildActivity(LeaderboardActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        idle()

        // The page's container is expected as the first child of web_view_container; any other
        // view there fails the cast.
        val container = host.findViewById<ViewGroup>(R.id.web_view_container)!!.getChildAt(0) as ProgressWebViewContainer
        val webView = shadowOf(container.webView)
        assertEquals(
            "$baseUrl/leaderboard/page?leaderboard_id=f0hujqygdcyk6f5yv8&collection=public&client_id=${AppActivity.clientId}",
            webView.lastLoadedUrl
        )
        // Each name must be registered as a JavaScript interface on the board's WebView.
        for (name in listOf("showNativeClose", "openImgShareWindow", "openTapUserCard", "tapEnv", "getCommonParams", "saveImage")) {
            assertNotNull(name, webView.getJavascriptInterface(name))
        }
        host.findViewById<View>(R.id.leaderboard_web_close)!!.performClick()
        assertTrue(host.isFinishing)
    }

    /** Job 10: scores go to the server times 1000; the fast board skips zero; a refusal reaches onFailure. */
    @Test
    fun scoresAreSubmitted() {
        // The fast board gets 0, which it skips, so its list stays empty; 42 reaches the other
        // board as 42000.
        AppActivity.updateFastLeaderboardSdk("0")
        AppActivity.updateLeaderboardSdk("42")
        waitUntil { logged("排行榜 提交成功") }
        assertEquals(listOf(42000L), server.scores("f0hujqygdcyk6f5yv8"))
        assertEquals(emptyList<Long>(), server.scores("9zjz9z5qs26ttrhb5d"))

        // The server refuses this score with code 400, and the refusal's code and message are
        // logged as a failure.
        AppActivity.updateLeaderboardSdk("-1")
        waitUntil { logged("排行榜 提交失败: code=400, message=malformed submission: score 0 is negative") }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * A prefix match, so a message followed by more detail still counts.
     */
    private fun logged(message: String) = ShadowLog.getLogs().any { it.msg == message || it.msg.startsWith(message) }

    private fun waitUntil(condition: () -> Boolean) {
        // Waits up to ten seconds, running the main looper after each 10 ms sleep so that
        // callbacks posted there can run.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            idle()
        }
    }
}
