/*
 * Holds the process-wide set of download components: dispatchers, breakpoint store, connection and
 * output stream factories, and the file and download strategies. getInstance builds them once from
 * the application context, using OkDownloadProvider.context when it is set and otherwise storing
 * ApplicationHolder.application there first. The constructor links the dispatcher to a remit
 * database wrapped around the breakpoint store. Getters expose the shared parts.
 */
package com.tapsdk.tapad;

import android.app.Application;
import android.util.SparseArray;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.liulishuo.okdownload.core.Util;
import com.liulishuo.okdownload.core.breakpoint.BreakpointStore;
import com.liulishuo.okdownload.core.breakpoint.BreakpointStoreOnCache;
import com.liulishuo.okdownload.core.breakpoint.BreakpointStoreOnSQLite;
import com.liulishuo.okdownload.core.breakpoint.DownloadStore;
import com.liulishuo.okdownload.core.connection.DownloadConnection;
import com.liulishuo.okdownload.core.connection.DownloadUrlConnection;
import com.liulishuo.okdownload.core.dispatcher.CallbackDispatcher;
import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher;
import com.liulishuo.okdownload.core.download.DownloadStrategy;
import com.liulishuo.okdownload.core.file.DownloadOutputStream;
import com.liulishuo.okdownload.core.file.DownloadUriOutputStream;
import com.liulishuo.okdownload.core.file.ProcessFileStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;

public final class DownloadComponents {
    public final Application appContext;
    public final DownloadDispatcher dispatcher;
    public final DownloadOutputStream.Factory outputStreamFactory;
    public final DownloadStrategy fetchConfig;
    public final ProcessFileStrategy processor;
    public final BreakpointStore breakpointStore;
    public final CallbackDispatcher callbackDispatcher;
    public final DownloadConnection.Factory connectionFactory;
    /**
     * Volatile so the double-checked locking in getInstance publishes the fully wired set.
     */
    public static volatile DownloadComponents instance;

    /**
     * The breakpoint store is cast to DownloadStore, so any store passed in must implement it or
     * construction throws ClassCastException.
     */
    public DownloadComponents(Application appContext, DownloadDispatcher dispatcher,
                       CallbackDispatcher callbackDispatcher,
                       BreakpointStore breakpointStore, DownloadConnection.Factory connectionFactory,
                       DownloadOutputStream.Factory outputStreamFactory, ProcessFileStrategy processor, DownloadStrategy fetchConfig) {
        this.appContext = appContext;
        this.dispatcher = dispatcher;
        this.callbackDispatcher = callbackDispatcher;
        this.breakpointStore = breakpointStore;
        this.connectionFactory = connectionFactory;
        this.outputStreamFactory = outputStreamFactory;
        this.processor = processor;
        this.fetchConfig = fetchConfig;

        // Runs before the instance is published, so every caller sees the dispatcher already
        // linked to its store.
        this.dispatcher.setDownloadStore(Util.createRemitDatabase((DownloadStore) breakpointStore));
    }

    public static DownloadComponents getInstance() {
        if (instance == null) {
            synchronized (DownloadComponents.class) {
                if (instance == null) {
                    // If the provider context is null, ApplicationHolder.application is cast to
                    // Application and saved into it. If both are null, no instance is created and
                    // each call throws IllegalStateException.
                    if (OkDownloadProvider.context == null
                            && (OkDownloadProvider.context = (Application) ApplicationHolder.application) == null) {
                        throw new IllegalStateException("context == null");
                    }
                    // Uses the application context so the components do not hold a shorter-lived
                    // context.
                    final Application context = (Application) OkDownloadProvider.context.getApplicationContext();
                    final DownloadDispatcher dispatcher = new DownloadDispatcher();

                    final CallbackDispatcher callbackDispatcher = new CallbackDispatcher();

                    BreakpointStore breakpointStore;

                    // Tries a SQLite-backed store first. If creating it throws, the failure is
                    // reported and an in-memory store built from empty collections is used
                    // instead.
                    try {
                        breakpointStore = new BreakpointStoreOnSQLite(context);
                    } catch (Throwable ex) {
                        ErrorReporter.report(ErrorCode.FAIL_TO_CREATE_BREAK_POINT_STORE_ON_SQL_LITE, ex, Collections.EMPTY_MAP);
                        breakpointStore = new BreakpointStoreOnCache(new SparseArray<>(), new ArrayList<>(), new HashMap<>());
                    }

                    // Connections come from DownloadUrlConnection and output streams from
                    // DownloadUriOutputStream.
                    final DownloadConnection.Factory connectionFactory = new DownloadUrlConnection.Factory();

                    final DownloadOutputStream.Factory outputStreamFactory = new DownloadUriOutputStream.Factory();

                    final ProcessFileStrategy processor = new ProcessFileStrategy();

                    final DownloadStrategy fetchConfig = new DownloadStrategy();

                    // Assigned inside the lock only after every component exists, so other threads
                    // never see a partial set.
                    instance = new DownloadComponents(
                            context, dispatcher, callbackDispatcher, breakpointStore,
                            connectionFactory, outputStreamFactory, processor, fetchConfig);

                    Objects.toString(breakpointStore);
                    Objects.toString(connectionFactory);
                }
            }
        }

        return instance;
    }

    /**
     * Returns the shared file strategy created once in getInstance.
     */
    public ProcessFileStrategy getProcessor() {
        return processor;
    }

    public CallbackDispatcher getCallbackDispatcher() {
        return callbackDispatcher;
    }

    public BreakpointStore getBreakpointStore() {
        return breakpointStore;
    }

    public DownloadOutputStream.Factory getOutputStreamFactory() {
        return outputStreamFactory;
    }

}
