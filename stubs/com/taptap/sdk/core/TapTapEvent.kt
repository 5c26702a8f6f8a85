// Stand-in for the TapTap SDK's analytics events (an outside service): each event is kept in
// order, as "name properties", instead of being sent.
package com.taptap.sdk.core

import org.json.JSONObject
import java.util.concurrent.LinkedBlockingQueue

object TapTapEvent {
    @JvmField
    val logged = LinkedBlockingQueue<String>()

    @JvmStatic
    var userId: String? = null
        private set

    @JvmStatic
    fun logEvent(name: String, properties: JSONObject?) {
        logged.add("$name $properties")
    }

    @JvmStatic
    fun setUserId(userId: String, properties: JSONObject?) {
        this.userId = userId
        logged.add("#user_login $userId $properties")
    }

    @JvmStatic
    fun clearUser() {
        userId = null
        logged.add("#user_logout")
    }
}
