/*
 * Loads ads for one ad space by running several network adapters in three channels, then hands
 * over the best pooled ads once. The constructor checks the SDK setup and the Activity. run()
 * fetches the space config, falling back to cached config on failure. startLoaders() builds one
 * adapter runnable per code bit by reflection and groups them by bid type into RTB, waterfall or
 * reveal. Each ChannelState counts its loaders and marks itself completed, and each completion
 * calls checkAllFinished, which waits for RTB and waterfall before it starts the reveal loader or
 * calls deliverAds; deliverAds reports filled ads or a failure on the main thread.
 */
package com.tapsdk.tapad.group;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tapsdk.tapad.AdBuilder;
import com.tapsdk.tapad.AdEventReporter2;
import com.tapsdk.tapad.AdLoadCallback;
import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.AnalyticsTracker;
import com.tapsdk.tapad.ActivityUtils;
import com.tapsdk.tapad.BidType;
import com.tapsdk.tapad.DeviceInfo;
import com.tapsdk.tapad.LoadSuccessNotifier;
import com.tapsdk.tapad.NamedThreadFactory;
import com.tapsdk.tapad.RtbLoadTask;
import com.tapsdk.tapad.SpaceConfigCallback;
import com.tapsdk.tapad.WaterfallLoadTask;
import com.tapsdk.tapad.group.ads.AdCache;
import com.tapsdk.tapad.group.ads.DirichletAd;
import com.tapsdk.tapad.group.config.AdCodeBitConfig;
import com.tapsdk.tapad.group.config.AdConfigManager;
import com.tapsdk.tapad.group.config.AdSpaceConfig;
import com.tapsdk.tapad.group.config.DirichletAdManager2;
import com.tapsdk.tapad.group.entities.DirichletSdk$SpaceConfigResponse;
import com.tapsdk.tapad.group.entities.SdkCommon$AdnDevice;
import com.tapsdk.tapad.group.utils.DirichletADLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class AdLoader<T extends DirichletAd<T, B>, B extends AdBuilder<T, B>> implements Runnable {

    /**
     * Cache shared by the loaders of all three channels. tryOffer and complete peek at its
     * adQueue, and deliverAds fills the result from it. It is only set when the constructor checks
     * pass.
     */
    public AdCache<T, B> adPool;
    public final DirichletAdRequest request;

    /**
     * Read from the singleton at construction and may be null; the constructor tests it and its
     * adConfig before anything else.
     */
    public final AdConfigManager coordinator = DirichletAdManager2.getInstance().coordinator;
    public final AdType adType;
    public final AdLoadCallback<T> listener;
    /**
     * Stays empty until the constructor generates an id, so failures reported from the constructor
     * carry an empty request id.
     */
    public String requestId = "";
    /**
     * With zero core threads, no upper bound and a SynchronousQueue, each task is handed straight
     * to a new or idle thread, and idle threads end after 60 seconds. Once deliverAds shuts it
     * down, AbortPolicy makes every further execute throw RejectedExecutionException, which
     * submitTask reports as a failed submit.
     */
    public final ThreadPoolExecutor rtbExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new NamedThreadFactory("dirichlet_rtb"), new ThreadPoolExecutor.AbortPolicy());
    /**
     * Weak, so the loader does not keep the Activity alive; startLoaders and submitTask check for
     * a collected context.
     */
    public WeakReference<Context> contextRef;
    /**
     * Cleared when a constructor check fails; run() then returns at once.
     */
    public boolean loadable = true;

    /**
     * Built in startLoaders, then passed to every loader and used again by fillAds and recordFill
     * in deliverAds.
     */
    public AdRequest loadInfo;

    /**
     * Reference point for the "delay" values in onLoadFailed and deliverAds.
     */
    public final long startTime = System.currentTimeMillis();

    public final ChannelState rtbState = new ChannelState(BidType.RTB);
    public final ChannelState waterfallState = new ChannelState(BidType.WATERFALL);
    public final ChannelState revealState = new ChannelState(BidType.REVEAL);

    public final class ChannelState {
        public final BidType mode;
        public final AdCache<T, B> adBuffer = new AdCache<>();
        /**
         * Raised by every tryOffer call, including refused ones, and lowered in onLoaderDone.
         * remainingCount is set by begin and counted down as loaders end.
         */
        public final AtomicInteger pendingCount = new AtomicInteger(0);
        public final AtomicInteger remainingCount = new AtomicInteger(0);
        public final AtomicInteger issuedCount = new AtomicInteger(0);
        /**
         * Zero until begin runs. complete uses zero to skip the timing event for channels that
         * never started.
         */
        public long startTime = 0;
        public final AtomicBoolean completed = new AtomicBoolean(false);

        public ChannelState(BidType mode) { this.mode = mode; }

        /**
         * Decides whether a loader of this channel may still offer its ad. For a waterfall config,
         * it returns false and completes the channel when the pool already holds enough ads and
         * the last of the top ones bids at least the config price. Example: ads count 2, pool bp
         * 500, 300, 100, price 250 gives top [500, 300], and 300 >= 250 refuses; price 400 is
         * accepted.
         */
        public synchronized boolean tryOffer(AdCodeBitConfig config) {
            pendingCount.addAndGet(1);
            // The pending count was already raised, so a refused call still needs its matching
            // onLoaderDone.
            if (completed.get()) return false;

            int spaceAdCount = spaceConfig.getAdsCount();
            // take the best ads out of the pool to inspect them, then put them back
            ArrayList<T> top = new ArrayList<>();
            // Polls at most the ads count and puts the same ads back, so the pool's contents are
            // unchanged afterwards.
            for (int i = 0; i < spaceAdCount && !adPool.adQueue.isEmpty(); i++) {
                top.add(adPool.adQueue.poll());
            }
            adPool.adQueue.addAll(top);
            if (config.bidType == BidType.WATERFALL && top.size() >= spaceAdCount) {
                T lowestWillingAd = top.get(top.size() - 1);
                if (lowestWillingAd.getBp() >= config.price) {
                    complete();
                    return false;
                }
            }
            return true;
        }

        /**
         * Each loader calls this when it ends. Completion on the last loader already runs the
         * finish check. The second check covers only a channel completed earlier, for example by
         * tryOffer, whose last pending offer only now resolves.
         */
        public synchronized void onLoaderDone() {
            int left = remainingCount.decrementAndGet();
            // Read before complete() can run below, so it only tells whether the channel had been
            // completed by someone else.
            boolean completedEarlier = completed.get();
            if (left == 0) {
                complete();
            }
            int pending = pendingCount.decrementAndGet();
            if (pending == 0 && completedEarlier) {
                AdLoader.checkAllFinished(AdLoader.this);
            }
        }

        public void complete() {
            // The compare-and-set lets only the first caller run the finish check and record the
            // event, however many paths call complete.
            if (completed.compareAndSet(false, true)) {
                AdLoader.checkAllFinished(AdLoader.this);
                // startTime is zero when begin never ran, for example when startLoaders completed
                // an empty channel or a failed submit, so no timing event is recorded then.
                if (startTime != 0) {
                    HashMap<String, Object> params = baseParams();
                    params.put("delay", System.currentTimeMillis() - startTime);
                    if (mode == BidType.RTB) {
                        AnalyticsTracker.getInstance().recordEvent(74, params);
                    } else if (mode == BidType.WATERFALL) {
                        AnalyticsTracker.getInstance().recordEvent(72, params);
                    } else if (mode == BidType.REVEAL) {
                        AnalyticsTracker.getInstance().recordEvent(76, params);
                    }
                    // A finished RTB channel can end the waterfall early. If the pool already
                    // fills the space, the first waterfall loader not yet complete decides.
                    // Example: ads count 1, top bp 300, that loader's price 200 means waterfall is
                    // completed; price 400 means waterfall keeps running.
                    if (mode == BidType.RTB) {
                        int spaceAdCount = spaceConfig.getAdsCount();
                        // take the best ads out of the pool to inspect them, then put them back
                        ArrayList<T> top = new ArrayList<>();
                        for (int i = 0; i < spaceAdCount && !adPool.adQueue.isEmpty(); i++) {
                            top.add(adPool.adQueue.poll());
                        }
                        adPool.adQueue.addAll(top);
                        if (top.size() >= spaceAdCount) {
                            long lowestWillingBp = top.get(top.size() - 1).getBp();
                            // Relies on the order set by Collections.sort in startLoaders; only
                            // the first unfinished loader is compared before the loop breaks.
                            for (AdLoadRunnable<T, B> runnable : waterfallLoaders) {
                                if (!runnable.complete.get()) {
                                    if (runnable.getConfig().price > lowestWillingBp) {
                                        return;
                                    } else {
                                        // Its own complete() calls checkAllFinished again, now
                                        // with both channels done.
                                        waterfallState.complete();
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }


        /**
         * Sets how many loaders must report done. The reveal channel counts 1 only when a reveal
         * loader exists.
         */
        public void begin() {
            if (mode == BidType.RTB) {
                remainingCount.set(rtbLoaders.size());
            } else if (mode == BidType.WATERFALL) {
                remainingCount.set(waterfallLoaders.size());
            } else if (mode == BidType.REVEAL) {
                if (revealLoader != null) {
                    remainingCount.set(1);
                }
            }

            // With no loaders, the channel completes at once without a start time, so neither
            // start nor end events are recorded.
            if (remainingCount.get() == 0) {
                this.complete();
                return;
            }
            startTime = System.currentTimeMillis();
            if (mode == BidType.RTB) {
                AnalyticsTracker.getInstance().recordEvent(73, baseParams());
            } else if (mode == BidType.REVEAL) {
                AnalyticsTracker.getInstance().recordEvent(75, baseParams());
            } else if (mode == BidType.WATERFALL) {
                AnalyticsTracker.getInstance().recordEvent(71, baseParams());
            }
        }

    }

    /**
     * Null until a run() callback sets it; startLoaders dereferences it, so it is only called
     * after a non-null check.
     */
    public AdSpaceConfig spaceConfig;
    public List<AdCodeBitConfig> codeBitConfigs = new ArrayList<>();


    public final ArrayList<AdLoadRunnable<T, B>> rtbLoaders = new ArrayList<>();
    public final ArrayList<AdLoadRunnable<T, B>> waterfallLoaders = new ArrayList<>();
    /**
     * At most one reveal loader: when several REVEAL code bits exist, the last one built replaces
     * the earlier ones.
     */
    public AdLoadRunnable<T, B> revealLoader;

    /**
     * Ensures deliverAds reports a result once, even though several completions can reach it.
     */
    public final AtomicBoolean finished = new AtomicBoolean(false);
    /**
     * Not assigned in this class; deliverAds shuts it down only when something else has set it.
     */
    public ThreadPoolExecutor workExecutor;

    /**
     * Each failed check reports code -1 through onLoadFailed and returns before contextRef and
     * adPool are set, leaving loadable false.
     */
    public AdLoader(@NonNull Context context, AdType adType, DirichletAdRequest request, AdLoadCallback<T> adCallback, AdCache<T, B> adCache) {
        this.listener = adCallback;
        this.adType = adType;
        this.request = request;
        if (coordinator != null && coordinator.adConfig != null) {
            if (!(context instanceof Activity)) {
                onLoadFailed(-1, "context 必须是 Activity");
                loadable = false;
                return;
            } else if (ActivityUtils.isDestroyed((Activity) context)) {
                onLoadFailed(-1, "activity已被销毁");
                loadable = false;
                return;
            }

            DirichletAdManager2.lastMinaId = request.minaId;
            contextRef = new WeakReference<>(context);
            this.adPool = adCache;
            // The id is built from the space id as text and the media id, and every event from
            // this load carries it through baseParams.
            requestId = coordinator.requestHelper.generateRequestId(request.spaceId + "", DirichletAdManager2.getInstance().mediaId);

            DirichletADLogger.i("开始加载广告：媒体id: " + DirichletAdManager2.getInstance().mediaId + ", 广告位id: " + request.spaceId);
            HashMap<String, Object> params = baseParams();
            params.put("width", request.expressViewAcceptedWidth);
            params.put("height", request.expressViewAcceptedHeight);
            AnalyticsTracker.getInstance().recordEvent(11, params);
        } else {
            onLoadFailed(-1, "请初始化 sdk");
            loadable = false;
        }
    }

    @Override
    public final void run() {
        // Nothing happens when the constructor checks failed, and the failure has already been
        // reported.
        if (!loadable) return;
        AnalyticsTracker.getInstance().recordEvent(12, baseParams());
        coordinator.requestSpaceConfig(Collections.singletonList(Long.valueOf(request.spaceId)), request.minaId, new SpaceConfigCallback.SpaceConfigListener() {
            private final long startTime = System.currentTimeMillis();

            @Override
            public void onSuccess(DirichletSdk$SpaceConfigResponse response) {
                // Parsing stores the result in the coordinator's maps, which the next lines read
                // back by space id.
                coordinator.parseSpaceConfigResponse(response, request.minaId, adType);
                spaceConfig = coordinator.spaceConfigs.containsKey(Long.valueOf(request.spaceId)) ? coordinator.spaceConfigs.get(Long.valueOf(request.spaceId)) : null;
                List<AdCodeBitConfig> codeBitConfigs = coordinator.spaceCodeConfigs.containsKey(request.spaceId) ? coordinator.spaceCodeConfigs.get(request.spaceId) : null;
                if (codeBitConfigs == null) {
                    codeBitConfigs = Collections.emptyList();
                }

                AdLoader.this.codeBitConfigs = codeBitConfigs;
                HashMap<String, Object> params = baseParams();
                params.put("code_bit_count", AdLoader.this.codeBitConfigs.size());
                SdkCommon$AdnDevice device = response.getDevice();
                // The device id is only replaced when the response carries a non-empty one.
                if (device != null && !TextUtils.isEmpty(device.getDeviceId())) {
                    DeviceInfo.getInstance().setDeviceId(device.getDeviceId());
                }
                params.put("delay", System.currentTimeMillis() - startTime);
                AnalyticsTracker.getInstance().recordEvent(13, params);
                // Loading needs both a space config and at least one code bit; otherwise the load
                // fails with 200001 and no channel ever starts.
                if (!AdLoader.this.codeBitConfigs.isEmpty() && AdLoader.this.spaceConfig != null) {
                    startLoaders();
                } else {
                    DirichletADLogger.i("广告位配置为空，无子代码位");
                    onLoadFailed(200001, AnalyticsTracker.getInstance().sessionId + "," + requestId + ", " + "广告位配置为空，无子代码位");
                }
            }

            @Override
            public void onFail(Exception e) {
                // On a failed request, whatever config the coordinator cached earlier for this
                // space is used, so a cached space can still load.
                List<AdCodeBitConfig> codeBitConfigs = coordinator.spaceCodeConfigs.containsKey(request.spaceId) ? coordinator.spaceCodeConfigs.get(request.spaceId) : null;
                if (codeBitConfigs == null) {
                    codeBitConfigs = Collections.emptyList();
                }
                AdLoader.this.codeBitConfigs = codeBitConfigs;
                AdLoader.this.spaceConfig = coordinator.spaceConfigs.containsKey(request.spaceId) ? coordinator.spaceConfigs.get(request.spaceId) : null;
                DirichletADLogger.i("广告位配置拉取失败，失败原因:" + e.getMessage());
                HashMap<String, Object> params = baseParams();
                params.put("error_code", 3006);
                params.put("error_msg", e.getMessage());
                params.put("error_stack_trace", Arrays.toString(e.getStackTrace()));
                params.put("delay", System.currentTimeMillis() - startTime);

                AnalyticsTracker.getInstance().recordEvent(14, params);
                if (!AdLoader.this.codeBitConfigs.isEmpty() && AdLoader.this.spaceConfig != null) {
                    startLoaders();
                } else {
                    onLoadFailed(200001, AnalyticsTracker.getInstance().sessionId + "," + requestId + "," + e.getMessage());
                }

            }
        });
    }

    /**
     * Precondition: spaceConfig is non-null, which both run() callbacks check first.
     */
    public void startLoaders() {
        long adsSpaceId = spaceConfig.spaceId;
        AdRequest requestInfo = new AdRequest();
        requestInfo.mediaId = DirichletAdManager2.getInstance().mediaId;
        requestInfo.requestId = requestId;
        requestInfo.spaceId = adsSpaceId;
        requestInfo.tag = spaceConfig.tag;
        AdLoader.this.loadInfo = requestInfo;
        Context context = contextRef.get();
        // With the context collected, no loaders are built. Every channel is then completed below,
        // and deliverAds reports 200002.
        if (context == null) {
            DirichletADLogger.e("context 已被回收，无法继续加载广告");
        } else {
            for (AdCodeBitConfig config : codeBitConfigs) {
                AdNetworkType type = config.networkType;
                String packageName = coordinator.adapterClassNames.get(type);
                // Adapter class name: package + ".Tap" + network name + ad type name +
                // "LoadRunnable"; network "X" and type "Y" give "<package>.TapXYLoadRunnable".
                String targetClassName = packageName + ".Tap" + type.getName() + adType.getName() + "LoadRunnable";
                HashMap<String, Object> params = new HashMap<>();
                params.put("ad_type", config.getAdType().getName());
                params.put("ad_request_id", requestId);
                params.put("ad_space_id", request.spaceId);
                params.put("ad_codebit_id", config.getNetworkSpaceId());
                params.put("ad_network_type", type.getValue());
                params.put("price", config.price);
                params.put("bidding_type", config.bidType.name());
                params.put("ad_space_type", adType.name());
                try {
                    Object instance = Class.forName(targetClassName).newInstance();
                    // An instance of another type is dropped without a loader, yet event 15 is
                    // still recorded for it.
                    if (instance instanceof AdLoadRunnable) {
                        @SuppressWarnings("unchecked")
                        final AdLoadRunnable<T, B> dirichletAdLoadRunnable = (AdLoadRunnable<T, B>) instance;
                        if (config.bidType == BidType.REVEAL) {
                            revealLoader = dirichletAdLoadRunnable;
                            revealLoader.init(context, config, revealState, adPool, request, loadInfo);
                        } else if (config.bidType == BidType.WATERFALL) {
                            dirichletAdLoadRunnable.init(context, config, waterfallState, adPool, request, loadInfo);
                            waterfallLoaders.add(dirichletAdLoadRunnable);
                        } else {
                            dirichletAdLoadRunnable.init(context, config, rtbState, adPool, request, loadInfo);
                            rtbLoaders.add(dirichletAdLoadRunnable);
                        }
                    }
                    AnalyticsTracker.getInstance().recordEvent(15, params);
                } catch (Exception e) {
                    e.printStackTrace();
                    params.put("error_code", 3006);
                    params.put("error_msg", e.getMessage());
                    AnalyticsTracker.getInstance().recordEvent(16, params);
                }
            }
        }

        // Sorts with AdLoadRunnable's own ordering, which complete() relies on when it checks the
        // first unfinished waterfall loader.
        Collections.sort(waterfallLoaders);
        // Empty channels complete now so checkAllFinished can proceed. With no loaders at all,
        // completing waterfall already reaches deliverAds, which reports 200002, and the reveal
        // completion then finds finished already set.
        if (rtbLoaders.isEmpty()) {
            rtbState.complete();
        }
        if (waterfallLoaders.isEmpty()) {
            waterfallState.complete();
        }
        if (revealLoader == null) {
            revealState.complete();
        }

        // The failure was already reported by the completions above, so there is nothing to
        // submit.
        if (rtbLoaders.isEmpty() && waterfallLoaders.isEmpty() && revealLoader == null) {
            return;
        }

        // submitTask returns true when the task did not run, and the channel is then completed so
        // checkAllFinished is not left waiting for it. Both tasks share rtbExecutor.
        if (!rtbLoaders.isEmpty() && submitTask(rtbExecutor, new RtbLoadTask<>(this), "加载实时竞价广告", 0)) {
            rtbState.complete();
        }
        if (!waterfallLoaders.isEmpty() && submitTask(rtbExecutor, new WaterfallLoadTask<>(this), "加载瀑布流广告", 0)) {
            waterfallState.complete();
        }
    }

    /**
     * Can run from the constructor or a worker thread; the listener is always called on the main
     * looper.
     */
    public final void onLoadFailed(int code, String message) {
        HashMap<String, Object> params = baseParams();
        params.put("error_code", code);
        params.put("error_msg", message);
        params.put("delay", System.currentTimeMillis() - startTime);
        AnalyticsTracker.getInstance().recordEvent(63, params);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLoadFail(code, message);
            }
        });
    }

    /**
     * Returns a new map on every call, so callers can add keys without affecting each other.
     */
    public final HashMap<String, Object> baseParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("ad_space_type", adType.getName());
        params.put("ad_request_id", requestId);
        params.put("ad_space_id", request.spaceId);
        return params;
    }

    /**
     * Locks on the loader, so concurrent completions run the decision one at a time. It returns
     * while RTB or waterfall is still open.
     */
    public static void checkAllFinished(AdLoader loader) {
        synchronized (loader) {
            if (!loader.rtbState.completed.get() || !loader.waterfallState.completed.get()) return;
            if (loader.revealState.completed.get()) {
                loader.deliverAds();
            } else if (loader.adPool.adQueue.isEmpty() && loader.revealLoader != null) {
                loader.revealState.begin();
                // begin sets the remaining count to 1 before the thread starts. A plain thread is
                // used because deliverAds shuts down the executors.
                new Thread(loader.revealLoader).start();
            } else {
                loader.deliverAds();
            }
        }
    }

    public final void deliverAds() {
        // Executors are stopped on every call, before the once-only check, so late loader tasks
        // are interrupted and new submits are rejected.
        if (rtbExecutor != null) {
            rtbExecutor.shutdownNow();
        }

        if (workExecutor != null) {
            workExecutor.shutdownNow();
        }

        if (finished.compareAndSet(false, true)) {
            // No loader was built, for example because reflection failed for every code bit or the
            // context was gone.
            if (rtbLoaders.isEmpty() && waterfallLoaders.isEmpty() && revealLoader == null) {
                DirichletADLogger.i("无合理代码位");
                onLoadFailed(200002, AnalyticsTracker.getInstance().sessionId + "," + requestId + ", " + "无合理代码位");
                return;
            }
            // Picks the ads to return from the pool using this request, the space config and the
            // code bit configs.
            List<T> fillAds = adPool.fillAds(loadInfo, spaceConfig, codeBitConfigs);

            if (!fillAds.isEmpty()) {
                DirichletADLogger.i("填充广告数据");
                AdEventReporter2.getInstance().recordFill(loadInfo, spaceConfig.getAdsCount(), spaceConfig.extraInfo);

                HashMap<String, Object> params = baseParams();
                params.put("delay", System.currentTimeMillis() - startTime);
                AnalyticsTracker.getInstance().recordEvent(64, params);
                // A copy of the list is passed, and the notifier runs on the main thread.
                new Handler(Looper.getMainLooper()).post(new LoadSuccessNotifier(AdLoader.this, new ArrayList<>(fillAds)));
            } else {
                DirichletADLogger.i("无填充广告");
                onLoadFailed(200002, AnalyticsTracker.getInstance().sessionId + "," + requestId + ", " + "无填充广告");
            }
        }
    }

    /**
     * Returns true when the runnable was not started, either because the context is collected or
     * the executor refused it; false means it was handed to a thread.
     */
    public final boolean submitTask(ThreadPoolExecutor executor, Runnable runnable, String extra, int offset) {
        HashMap<String, Object> params = baseParams();
        Context context = contextRef.get();
        if (context == null) {
            params.put("error_code", -1);
            params.put("error_msg", "context 已被回收，无法继续加载广告");
            DirichletADLogger.e("context 已被回收，无法继续加载广告");
            AnalyticsTracker.getInstance().recordEvent(77, params);
            // A collected context counts as a failed submit, so the caller completes the channel
            // instead of waiting on it.
            return true;
        }
        try {
            executor.execute(runnable);
            return false;
        } catch (RejectedExecutionException e) {
            DirichletADLogger.e("任务被拒绝：" + extra);
            e.printStackTrace();
            params.put("error_code", -1);
            params.put("error_msg", e.getMessage());
            params.put("error_stack_trace", Arrays.toString(e.getStackTrace()));
            params.put("extra", extra);
            params.put("offset", offset);
            // Network details are added only for adapter runnables, and any error while reading
            // them is ignored so the rejection event is still recorded.
            try {
                if (runnable instanceof AdLoadRunnable) {
                    AdLoadRunnable<T, B> adLoadRunnable = ((AdLoadRunnable<T, B>) runnable);
                    params.put("ad_network_type", adLoadRunnable.getAdNetworkType());
                    params.put("ad_codebit_id", adLoadRunnable.getConfig().getNetworkSpaceId());
                    params.put("bidding_type", adLoadRunnable.getConfig().bidType.name());
                }
            } catch (Exception ignored) {
            }
            AnalyticsTracker.getInstance().recordEvent(77, params);
            return true;
        }
    }

}
