package com.tapsdk.tapad;

import android.app.Application;
import android.util.SparseArray;

import com.tapsdk.tapad.internal.download.OkDownloadProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;

/**
 * Process-wide holder for the download collaborators, built lazily once by getInstance.
 */
public final class DownloadComponents {
    public final Application appContext;
    public final DownloadDispatcher dispatcher;
    public final DownloadOutput.Factory listenerFactory;
    public final FetchConfig fetchConfig;
    public final FileProcessor processor;
    public final BreakpointStore breakpointStore;
    public final DownloadQueue queue;
    public final ConnectionFactory connectionFactory;
    public static volatile DownloadComponents instance;

    public DownloadComponents(Application appContext, DownloadDispatcher dispatcher,
                       DownloadQueue queue,
                       BreakpointStore breakpointStore, ConnectionFactory connectionFactory,
                       DownloadOutput.Factory listenerFactory, FileProcessor processor, FetchConfig fetchConfig) {
        this.appContext = appContext;
        this.dispatcher = dispatcher;
        this.queue = queue;
        this.breakpointStore = breakpointStore;
        this.connectionFactory = connectionFactory;
        this.listenerFactory = listenerFactory;
        this.processor = processor;
        this.fetchConfig = fetchConfig;

        this.dispatcher.setDownloadStore(StoreWrapper.wrap(breakpointStore));
    }

    public static DownloadComponents getInstance() {
        if (instance == null) {
            synchronized (DownloadComponents.class) {
                if (instance == null) {
                    // Falls back to ApplicationHolder.application when the provider has no
                    // context, and stores it back into OkDownloadProvider.context. Throws only if
                    // both are null.
                    if (OkDownloadProvider.context == null
                            && (OkDownloadProvider.context = (Application) ApplicationHolder.application) == null) {
                        throw new IllegalStateException("context == null");
                    }
                    // The application context is used, so the singleton keeps no Activity alive.
                    final Application context = (Application) OkDownloadProvider.context.getApplicationContext();
                    final DownloadDispatcher dispatcher = new DownloadDispatcher(
                            new ArrayList<>(), new ArrayList<>(),
                            new ArrayList<>(),
                            new ArrayList<>());

                    final DownloadQueue queue = new DownloadQueue();

                    BreakpointStore breakpointStore;

                    // If the SQLite store cannot be built, the error is reported and breakpoints
                    // are kept in memory only, so they are lost when the process ends.
                    try {
                        breakpointStore = new SqliteBreakpointStore(context);
                    } catch (Throwable ex) {
                        ErrorReporter.report(ErrorCode.FAIL_TO_CREATE_BREAK_POINT_STORE_ON_SQL_LITE, ex, Collections.EMPTY_MAP);
                        breakpointStore = new MemoryBreakpointStore(new SparseArray<>(), new ArrayList<>(), new HashMap<>());
                    }

                    final ConnectionFactory connectionFactory = new HttpRequestCall.HttpCallFactory();

                    final DownloadOutput.Factory listenerFactory = new FileDownloadOutput.Factory();

                    final FileProcessor processor = new FileProcessor();

                    final FetchConfig fetchConfig = new FetchConfig();

                    // Assigned only after every part exists, so a reader on the unsynchronized
                    // fast path never sees a partly built set.
                    instance = new DownloadComponents(
                            context, dispatcher, queue, breakpointStore,
                            connectionFactory, listenerFactory, processor, fetchConfig);

                    Objects.toString(breakpointStore);
                    Objects.toString(connectionFactory);
                }
            }
        }

        return instance;
    }

    public FileProcessor getProcessor() {
        return processor;
    }

    public DownloadQueue getQueue() {
        return queue;
    }

    public BreakpointStore getBreakpointStore() {
        return breakpointStore;
    }

    public DownloadOutput.Factory getListenerFactory() {
        return listenerFactory;
    }

}
