package com.tapsdk.tapad.internal.install;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Build;

import com.tapsdk.tapad.TapAdType;
import com.tapsdk.tapad.PackageUtils;
import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.AppInfo;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wrapper helper for PackageInstaller API
 */
public final class PackageInstallerHelper {
    
    /**
     * The result receiver's filter and the commit intent both use this action; if they differ,
     * results never reach the receiver.
     */
    private static final String ACTION_INSTALL_RESULT = "com.tapsdk.tapad.INSTALL_RESULT";
    
    /**
     * Check if PackageInstaller is available
     * 
     * @return always true
     */
    public static boolean isAvailable() {
        return true;
    }
    
    /**
     * Check if app has permission to install packages
     * 
     * @param context Android context
     * @return true if has permission
     */
    public static boolean canInstallPackages(Context context) {
        // Before API 26 there is no per-app install permission to query, so this reports true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true; // Not required before O
        }
        
        // Any failure of the query counts as no permission, so callers never proceed on an unknown
        // state.
        try {
            return context.getPackageManager().canRequestPackageInstalls();
        } catch (Exception e) {
            // If the check fails, report no permission
            e.getMessage();
            return false;
        }
    }
    
    /**
     * Result of installApk operation
     */
    public static final class InstallResult {
        public final boolean success;
        public final String message;
        public final int code;
        
        public InstallResult(boolean success, int sessionId, String message, int code) {
            this.success = success;
            this.message = message;
            this.code = code;
        }
    }
    
    /**
     * Install an APK file
     * 
     * @param context Application context
     * @param apkFile APK file to install
     * @param adInfo Ad whose app is installed
     * @param adType Ad type saved with the pending install
     * @param callback Callback saved with the pending install
     * @param installSource Value saved with the pending install
     * @return Installation result with status and error details
     */
    public static InstallResult installApk(Context context, File apkFile, AdInfo adInfo, TapAdType adType,
            InstallController.InstallCallback callback, String installSource) {
        // Failure codes: 100 for a null context or a security error, 101 for an IO error, 102 for
        // any other error. A missing file uses STATUS_FAILURE and success uses 0.
        if (context == null) {
            return new InstallResult(false, -1, "Context is null", 100);
        }

        if (apkFile == null || !apkFile.exists()) {
            String errorMsg = "APK file not found: " + (apkFile != null ? apkFile.getAbsolutePath() : "null");
            return new InstallResult(false, -1, errorMsg, PackageInstaller.STATUS_FAILURE);
        }

        boolean symlink = false;
        try {
            symlink = !apkFile.getAbsolutePath().equals(apkFile.getCanonicalPath());
        } catch (Exception ignored) {
        }
        if (symlink) {
            apkFile.getAbsolutePath();
        }

        String packageName = null;
        AppInfo appInfo;
        if (adInfo != null && (appInfo = adInfo.appInfo) != null) {
            packageName = appInfo.packageName;
        }
        // This is read before the session starts, so it reflects the state before this install. A
        // null or empty package name always gives false.
        boolean installed = (packageName != null && !packageName.isEmpty())
                && PackageUtils.isPackageInstalled(context, packageName);
        apkFile.getAbsolutePath();

        // Register broadcast receiver to handle install result
        synchronized (InstallResultReceiver.class) {
            // The receiver is registered once per process under the class lock. If registration
            // throws, the flag stays false and the next call tries again.
            if (!InstallResultReceiver.registered) {
                try {
                    // Use getApplicationContext() to ensure receiver is not tied to Activity
                    Context appContext = context.getApplicationContext();
                    // Register receiver to listen for install result broadcasts
                    IntentFilter filter = new IntentFilter(ACTION_INSTALL_RESULT);
                    // Android 13+ compatibility: add RECEIVER_NOT_EXPORTED flag
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // Other apps cannot send this receiver the result action; the commit
                        // intent is also limited to this package.
                        appContext.registerReceiver(InstallResultReceiver.getInstance(), filter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        appContext.registerReceiver(InstallResultReceiver.getInstance(), filter);
                    }
                    InstallResultReceiver.registered = true;
                } catch (Exception e) {
                    TapADLogger.e("InstallResultReceiver: Failed to register receiver: " + e.getMessage());
                }
            }
        }
        
        PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();

        int sessionId = -1;
        PackageInstaller.Session session = null;
        OutputStream out = null;
        InputStream in = null;
        
        try {
            // Create install session parameters
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            
            // The package name is set only when the ad supplies a non-empty one; otherwise the
            // session has no expected package.
            if (packageName != null && !packageName.isEmpty()) {
                params.setAppPackageName(packageName);
            }
            
            // On Android 8.0+, mark the install as user-initiated
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params.setInstallReason(PackageManager.INSTALL_REASON_USER);
            }

            // Create a new install session
            sessionId = packageInstaller.createSession(params);
            
            // Save pending install info (for tracking install result later)
            PendingInstallStore store = PendingInstallStore.getInstance();
            apkFile.getAbsolutePath();
            long apkSize = apkFile.length();
            // The record is saved before the write and the commit so that a result for this
            // session finds it. The catch blocks remove it again on failure.
            store.save(sessionId, packageName, adInfo, adType, callback, apkSize, installSource, installed);
            
            // Register the install progress callback
            InstallProgressCallback.register(context);

            // By this point sessionId is set, so a failure from here on has a session to abandon
            // and a record to remove.
            session = packageInstaller.openSession(sessionId);

            // Write APK to session
            out = session.openWrite("base.apk", 0, apkFile.length());
            in = new FileInputStream(apkFile);

            // The APK is copied in 64 KiB chunks; a 200,000-byte file takes four reads before read
            // returns -1.
            byte[] buffer = new byte[65536];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }

            // Written bytes are synced to the session before the stream is closed and the session
            // is committed.
            session.fsync(out);
            closeQuietly(out);
            // Nulled so the finally block does not close the stream a second time.
            out = null;
            closeQuietly(in);
            in = null;

            // Commit session - this triggers the system install confirm dialog
            Intent intent = new Intent(ACTION_INSTALL_RESULT);
            // Only specify package to ensure the broadcast goes to our registered receiver
            intent.setPackage(context.getPackageName());
            // Pass sessionId to identify which install session completed
            intent.putExtra("session_id", sessionId);

            // Android 12 (API 31+) requires specifying mutability for PendingIntent
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S 
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
            
            // Using sessionId as the request code gives each session its own PendingIntent. With
            // FLAG_UPDATE_CURRENT, a shared code would overwrite the session_id extra. It is
            // mutable on S+ so the system can add its status extras.
            session.commit(PendingIntent.getBroadcast(
                context.getApplicationContext(), 
                sessionId, 
                intent,
                flags
            ).getIntentSender());
            // The committed session is closed here, so the finally block does not close it again
            closeQuietly(session);
            session = null;
            
            // Success only means the commit was issued; the install outcome arrives later through
            // the broadcast.
            return new InstallResult(true, sessionId, null, 0); // Success
            
        } catch (IOException e) {
            TapADLogger.e("PackageInstallerHelper: IO error during install: " + e.getMessage());
            // Clean up pending install on error
            if (sessionId != -1) {
                // When sessionId is -1, createSession never returned, so there is no record or
                // session to drop.
                PendingInstallStore.getInstance().removePending(sessionId);
                if (sessionId >= 0) {
                    try {
                        packageInstaller.abandonSession(sessionId);
                    } catch (Exception abandonError) {
                        abandonError.getMessage();
                    }
                }
            }
            return new InstallResult(false, -1, "IO error: " + e.getMessage(), 101);
        } catch (SecurityException e) {
            TapADLogger.e("PackageInstallerHelper: Security error during install: " + e.getMessage());
            // Clean up pending install on error
            if (sessionId != -1) {
                PendingInstallStore.getInstance().removePending(sessionId);
                if (sessionId >= 0) {
                    try {
                        packageInstaller.abandonSession(sessionId);
                    } catch (Exception abandonError) {
                        abandonError.getMessage();
                    }
                }
            }
            return new InstallResult(false, -1, "Security error: " + e.getMessage(), 100);
        } catch (Exception e) {
            TapADLogger.e("PackageInstallerHelper: Unexpected error during install: " + e.getMessage());
            // Clean up pending install on error
            if (sessionId != -1) {
                PendingInstallStore.getInstance().removePending(sessionId);
                if (sessionId >= 0) {
                    try {
                        packageInstaller.abandonSession(sessionId);
                    } catch (Exception abandonError) {
                        abandonError.getMessage();
                    }
                }
            }
            return new InstallResult(false, -1, "Error: " + e.getMessage(), 102);
        } finally {
            closeQuietly(out);
            closeQuietly(in);
            // After a commit the session is null, so this closes only a session that was never
            // committed.
            closeQuietly(session);
        }
    }
    
    /**
     * Safely close a Closeable, ignoring exceptions
     */
    public static void closeQuietly(Closeable c) {
        // Null is accepted and ignored, so it is valid to call this on streams that were never
        // opened.
        if (c == null) return;
        try {
            c.close();
        } catch (Exception ignored) {
            // Ignore exceptions during close
        }
    }
}
