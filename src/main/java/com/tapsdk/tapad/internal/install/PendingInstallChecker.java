package com.tapsdk.tapad.internal.install;

import android.content.Context;

import com.tapsdk.tapad.ErrorLogger;
import com.tapsdk.tapad.PackageUtils;
import com.tapsdk.tapad.TaskExecutor;

/**
 * Checker for a pending install result.
 * Checks if there's a pending install that succeeded and reports it.
 */
public final class PendingInstallChecker {
    
    /**
     * Check for pending install and report success if found.
     * 
     * @param context Application context
     */
    public static void checkPendingInstall(Context context) {
        PendingInstallPrefs.PendingInstall pending = 
            PendingInstallPrefs.loadPendingInstall();
        
        // There is nothing stored, the SDK context is unset, or the stored record could not be
        // read.
        if (pending == null) {
            return;
        }
        
        // Check if pending install has expired
        long now;
        boolean shouldReport;
        {
            now = System.currentTimeMillis();
            long elapsed = now - pending.savedAt;
            // Records older than 24 hours are dropped without checking the package. For example,
            // savedAt = 0 always counts as expired.
            if (elapsed > PendingInstallPrefs.PENDING_TTL_MILLIS) {
                PendingInstallPrefs.clearPendingInstall();
                return;
            }
            // The package being present is the only success signal. If it is absent, the record
            // stays for later checks until it expires.
            shouldReport = PackageUtils.isPackageInstalled(context, pending.packageName);
        }

        // If package is now installed, report success
        if (shouldReport) {
            try {
                InstallReporter.InstallReport report = new InstallReporter.InstallReport.Builder()
                    .populateFrom(pending)
                    .build();

                // A failed report is only logged; the record is still cleared below.
                InstallReporter.report(report);
            } catch (Exception e) {
                ErrorLogger.log(e, new StringBuilder("PendingInstallChecker: Failed to report install success: "));
            }

            // Clear pending install info immediately after attempting to report
            // Clearing here prevents duplicate reports on subsequent checks
            PendingInstallPrefs.clearPendingInstall();
        }
    }
    
    /**
     * Check pending install asynchronously.
     * 
     * @param context Application context
     */
    public static void checkPendingInstallAsync(Context context) {
        // With a null context there is nothing to check.
        if (context == null) {
            return;
        }
        
        // Runs off the caller's thread because it reads SharedPreferences and queries the package
        // manager.
        TaskExecutor.execute(() -> {
            try {
                checkPendingInstall(context);
            } catch (Exception e) {
                ErrorLogger.log(e, new StringBuilder("PendingInstallChecker: Check failed: "));
            }
        });
    }
}
