package com.tapsdk.tapad;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The analytics sessions of this run: each id with its start time, and the current one.
 */
public final class SessionStore {
    private static final SessionStore instance = new SessionStore();
    public volatile String currentSessionId = "";
    public final Map<String, Long> sessions = new ConcurrentHashMap<>();

    public static SessionStore getInstance() {
        return instance;
    }

    public void addSession(String sessionId) {
        sessions.put(sessionId, System.currentTimeMillis());
    }
}
