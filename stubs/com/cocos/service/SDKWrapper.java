// Stand-in for the Cocos service wrapper that forwards the activity's lifecycle to the engine's
// plug-in SDKs; here it only records each call by name.
package com.cocos.service;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each method drops its arguments, and the one shared list only grows, holding every call made
 * since the class was loaded.
 */
public class SDKWrapper {
    private static final SDKWrapper instance = new SDKWrapper();
    public final List<String> calls = new CopyOnWriteArrayList<>();

    public static SDKWrapper shared() {
        return instance;
    }

    public void init(Activity activity) { calls.add("init"); }
    public void onDestroy() { calls.add("onDestroy"); }
    public void onNewIntent(Intent intent) { calls.add("onNewIntent"); }
    public void onRestart() { calls.add("onRestart"); }
    public void onPause() { calls.add("onPause"); }
    public void onResume() { calls.add("onResume"); }
    public void onStop() { calls.add("onStop"); }
    public void onBackPressed() { calls.add("onBackPressed"); }
    public void onConfigurationChanged(Configuration newConfig) { calls.add("onConfigurationChanged"); }
    public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("onActivityResult"); }
    public void onSaveInstanceState(Bundle outState) { calls.add("onSaveInstanceState"); }
    public void onRestoreInstanceState(Bundle savedInstanceState) { calls.add("onRestoreInstanceState"); }
    public void onStart() { calls.add("onStart"); }
    public void onLowMemory() { calls.add("onLowMemory"); }
}
