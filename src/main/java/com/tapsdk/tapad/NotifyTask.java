/*
 * Timer job that re-posts its owner's notification from a freshly built builder, but only while
 * the owner's id is still among the values of NotificationHelper.activeIds.
 */
package com.tapsdk.tapad;

import java.util.TimerTask;

public final class NotifyTask extends TimerTask {
    public final NotificationHelper owner;
    public NotifyTask(NotificationHelper owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (NotificationHelper.activeIds.containsValue(this.owner.notificationId)) {
            this.owner.notificationManager.notify(this.owner.notificationId, this.owner.builder.build());
        }
    }
}
