// Stand-in for the TapTap SDK kit's JSON helper (outside code): hands on to kotlinx-serialization;
// a value that cannot be converted gives null.
package com.taptap.sdk.kit.internal.json

import com.taptap.sdk.kit.internal.TapLogger
import kotlinx.serialization.json.Json

object TapJson {
    val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
    }

    inline fun <reified T> toJsonString(value: T): String? = try {
        json.encodeToString(value)
    } catch (e: Exception) {
        TapLogger.loge("TapJson", throwable = e)
        null
    }

    inline fun <reified T> fromJson(string: String): T? = try {
        json.decodeFromString<T>(string)
    } catch (e: Exception) {
        TapLogger.loge("TapJson", throwable = e)
        null
    }
}
