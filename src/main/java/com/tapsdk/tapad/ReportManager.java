package com.tapsdk.tapad;

import android.content.Context;

/**
 * Holds what the mediation's reports to its server need; init keeps the application context.
 */
public final class ReportManager {
    private static final ReportManager instance = new ReportManager();
    public volatile Context context;

    public static ReportManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }
}
