/*
 * Builds the leaderboard page and profile addresses and posts score submissions to the API host
 * with OkHttp. Every address goes through url(), so setting the sdk.server property redirects both
 * hosts at once. OkHttp gives a submission's outcome on one of its own threads. The outcome is
 * then posted to the main looper before the caller's callback runs.
 */
package com.taptap.sdk.leaderboard.data.remote

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.leaderboard.callback.TapTapLeaderboardResponseCallback
import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest
import com.taptap.sdk.leaderboard.data.response.SubmitScoresResponse
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/** The leaderboard's server addresses and its score submission. */
internal object LeaderboardApi {
    private const val API_HOST = "https://leaderboard-api.example"
    private const val WEB_HOST = "https://www.sdk-host.example"

    /**
     * One shared client, so every submission reuses the same connection pool and dispatcher.
     */
    private val client = OkHttpClient()
    /**
     * Callback calls are posted here so that callers always hear results on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /** The JVM property sdk.server, when set, takes the place of the host; the path is kept. */
    private fun url(host: String, path: String) =
        (System.getProperty("sdk.server")?.trimEnd('/') ?: host) + path

    fun pageUrl(clientId: String, leaderboardId: String, collection: String): String =
        Uri.parse(url(WEB_HOST, "/leaderboard/page")).buildUpon()
            .appendQueryParameter("leaderboard_id", leaderboardId)
            .appendQueryParameter("collection", collection)
            .appendQueryParameter("client_id", clientId)
            .build().toString()

    fun profileUrl(openId: String): String =
        Uri.parse(url(WEB_HOST, "/user/profile")).buildUpon()
            .appendQueryParameter("open_id", openId).build().toString()

    fun submitScores(
        request: SubmitScoresRequest,
        callback: TapTapLeaderboardResponseCallback<SubmitScoresResponse>
    ) {
        // A null from toJsonString becomes an empty JSON body instead of failing before the call.
        val body = TapJson.toJsonString(request).orEmpty().toRequestBody("application/json".toMediaType())
        val call = Request.Builder().url(url(API_HOST, "/leaderboard/v1/scores")).post(body).build()
        client.newCall(call).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // A network failure has no HTTP status, so it reports code -1 with the exception's
                // message, or its toString when the message is null.
                mainHandler.post { callback.onFailure(-1, e.message ?: e.toString()) }
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response after the body is read once; a missing body counts as
                // empty text.
                val text = response.use { it.body?.string().orEmpty() }
                // Only a successful status is parsed as the result; a success whose body fromJson
                // turns into null falls through to the failure branch.
                val result = if (response.isSuccessful) TapJson.fromJson<SubmitScoresResponse>(text) else null
                // An error body {"code", "message"} is passed on; otherwise the HTTP status.
                val error = runCatching { JSONObject(text) }.getOrNull()
                mainHandler.post {
                    if (result != null) {
                        callback.onSuccess(result)
                    } else {
                        // The body's code and message win over the HTTP status. HTTP 400 with
                        // {"code":1001,"message":"bad id"} gives onFailure(1001, "bad id"). A 500
                        // with body oops is not JSON, so it gives onFailure(500, "HTTP 500 oops").
                        // A JSON body without code keeps the HTTP status through optInt's
                        // fallback.
                        callback.onFailure(
                            error?.optInt("code", response.code) ?: response.code,
                            error?.optString("message")?.takeIf { it.isNotEmpty() } ?: "HTTP ${response.code} $text"
                        )
                    }
                }
            }
        })
    }
}
