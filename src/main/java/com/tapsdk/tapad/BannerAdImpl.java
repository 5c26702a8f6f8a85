/*
 * Wraps one banner ad: the constructor builds a BannerController, getBannerView creates a view
 * once and caches it in bannerLayout, show attaches that view to an activity's content frame, and
 * dispose detaches it and releases the controller. The kind of view depends on the ad's banner
 * style. Style 1 gives a train view and style 2 a waves view, each bound directly to the ad. Any
 * other style goes through a template component wired to the controller's renderer. A view is only
 * built for an Activity context. Bid win and loss notices go to the injected reporter, tagged as
 * Banner.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tapsdk.tapad.internal.ui.views.banner.TrainBannerView;
import com.tapsdk.tapad.internal.ui.views.banner.WavesBannerView;
import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * {@link TapBannerAd} 接口的内部实现类。
 * 负责管理横幅广告的生命周期、事件回调和数据上报。
 */
public final class BannerAdImpl implements TapBannerAd {

    /**
     * 广告数据模型，包含广告的所有相关信息。
     */
    @NonNull
    public final AdInfo adInfo;

    /**
     * 用于上报竞价结果的回调接口。
     */
    @NonNull
    public final BiddingResultReporter biddingReporter;

    /**
     * 广告行为交互监听器。
     */
    @Nullable
    public BannerInteractionListener interactionListener;

    /**
     * 持有 Context 的弱引用，防止内存泄漏。
     */
    @NonNull
    public final WeakReference<Context> contextRef;

    /**
     * 已创建的横幅广告视图。
     */
    @Nullable
    public RelativeLayout bannerLayout;

    /**
     * 横幅广告控制器，负责渲染和事件处理。
     */
    @NonNull
    public final BannerController bannerController;

    /**
     * 构造函数。
     *
     * @param context 应用上下文。
     * @param adInfo  广告数据模型。
     * @param biddingReporter 竞价结果上报回调。
     */
    public BannerAdImpl(
        @NonNull Context context,
        @NonNull AdInfo adInfo,
        @NonNull BiddingResultReporter biddingReporter
    ) {
        // The context is held weakly here, but the controller receives the same context directly
        // for rendering.
        contextRef = new WeakReference<>(context);
        bannerController = new BannerController(context, adInfo);
        this.adInfo = adInfo;
        this.biddingReporter = biddingReporter;
    }

    /**
     * 获取横幅广告视图。如果视图尚未创建，则根据广告类型创建并返回。
     *
     * @return 横幅广告的 View，如果创建失败则返回 null。
     */
    @Override
    public View getBannerView() {
        // 如果已经创建了横幅广告视图，直接返回
        if (bannerLayout != null) {
            // The cached view keeps the listener it was bound with, so calling
            // setBannerInteractionListener after the first build does not rebind this view.
            return bannerLayout;
        }

        Context context = contextRef.get();
        if (context == null) {
            // Nothing is cached on this path, so a later call with a live context builds the view
            // again.
            return null;
        }

        AdInfo adInfo = this.adInfo;
        int adStyle = adInfo.getBannerStyle();
        // These locals are snapshots. The views below receive whatever listener is set at this
        // moment.
        BannerInteractionListener interactionListener = this.interactionListener;
        BannerController bannerController = this.bannerController;

        View bannerView;
        // Every view type is built from an Activity, so any other context yields no view.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;

            switch (adStyle) {
                // This branch handles every style except 1 and 2, including 0.
                default: {
                    // 模板样式
                    AdRenderer adRenderer = bannerController.adRenderer;
                    // An existing renderer is reattached rather than rebuilt, so repeated builds
                    // share one renderer.
                    if (adRenderer != null) {
                        bannerController.attachRenderer(adRenderer);
                    } else {
                        Context rendererContext = bannerController.contextRef.get();
                        if (rendererContext == null) {
                            // If the controller's weak context has been cleared, this falls back
                            // to its own context field.
                            rendererContext = bannerController.context;
                        }
                        if (rendererContext != null) {
                            // The render listener is created only once and is reused by any later
                            // renderer.
                            if (bannerController.renderListener == null) {
                                bannerController.renderListener = new BannerController.BannerRenderListener(bannerController);
                            }

                            // 创建渲染器
                            bannerController.adRenderer = new AdRenderer(rendererContext,
                                bannerController.renderListener, bannerController.adInfo, TapAdType.Banner);
                            // The flag is set only when a renderer was actually created. If
                            // neither context is available, no renderer exists and the flag keeps
                            // its old value.
                            bannerController.rendererInitialized = true;
                        }
                    }

                    // 用于在视图创建后把横幅视图交给监听器
                    final View[] templateViewHolder = new View[1];
                    BannerListener customListener = new BannerListener(activity, bannerController, interactionListener, templateViewHolder);
                    BannerViewComponent.BannerConfig bannerConfig = new BannerViewComponent.BannerConfig();
                    // 根据 templateStyle 确定横幅的布局类型和是否显示关闭按钮
                    if (adInfo.renderStyles.templateStyle == 1) {
                        bannerConfig.layoutType = BannerViewComponent.BannerLayoutType.HORIZONTAL;
                        bannerConfig.showCloseButton = false;
                    } else {
                        bannerConfig.layoutType = BannerViewComponent.BannerLayoutType.VERTICAL;
                        bannerConfig.showCloseButton = true;
                    }

                    BannerViewCallback callback = new BannerViewCallback(bannerController);
                    // The builder gets both objects: the custom listener as its callback and the
                    // controller-backed callback as its template listener.
                    BannerViewComponent.BannerComponentBuilder builder = new BannerViewComponent.BannerComponentBuilder(activity, adInfo);
                    builder.config = bannerConfig;
                    builder.callback = customListener;
                    builder.templateListener = callback;
                    builder.listener = interactionListener;

                    // 使用构建器创建 BannerViewComponent 实例
                    BannerViewComponent bannerViewComponent = new BannerViewComponent(builder);
                    // 首次获取时创建横幅视图
                    if (bannerViewComponent.bannerLayout == null) {
                        bannerViewComponent.bannerLayout = bannerViewComponent.createView();
                    }
                    bannerView = bannerViewComponent.bannerLayout;
                    // The slot is filled right after the view exists, so the listener can reach
                    // the final view when its callbacks fire.
                    templateViewHolder[0] = bannerView; // 将最终的 View 交给监听器
                    // 将模板广告信息卡视图保存到控制器
                    BannerAdInfoCard templateView = bannerViewComponent.templateView;
                    if (null != templateView) {
                        // The controller's info card is replaced only when the component produced
                        // one. Otherwise the previous value stays.
                        bannerController.adInfoCard = templateView;
                    }
                    // 将创建好的 BannerViewComponent 实例保存到 BannerController 中
                    bannerController.bannerViewComponent = bannerViewComponent;

                    break;
                }
                case 2: {
                    // The waves and train views bind the ad themselves and bypass the controller
                    // and renderer entirely.
                    WavesBannerView wavesBannerView = new WavesBannerView(activity);

                    wavesBannerView.bindAd(activity, adInfo, interactionListener);
                    bannerView = wavesBannerView;
                    break;
                }
                case 1: {
                    TrainBannerView trainBannerView = new TrainBannerView(activity);
                    trainBannerView.bindAd(activity, adInfo, interactionListener);
                    bannerView = trainBannerView;
                    break;
                }
            }
        } else {
            // Nothing is cached here, so every later call repeats this check and logs again.
            bannerView = null;
            TapADLogger.e("BannerAdFactory: Context must be an Activity instance");
        }

        // The result is cached as a RelativeLayout, so the cast throws ClassCastException for a
        // view of any other type. A null result passes through and leaves the cache empty.
        bannerLayout = (RelativeLayout) bannerView;

        return bannerLayout;
    }

    /**
     * 检查广告是否在有效期内。
     *
     * @return 如果广告有效则返回 true，否则返回 false。
     */
    @Override
    public boolean isValid() {
        // expireTime is in seconds and is converted to milliseconds before comparing with
        // TimeProvider.now(). The 1000L keeps the product in long arithmetic. For example, an
        // expireTime of 1,700,000,000 becomes 1,700,000,000,000 ms.
        return adInfo.expireTime * 1000L > TimeProvider.now();
    }

    /**
     * 设置横幅广告的交互监听器。
     *
     * @param listener 监听器实例。
     */
    @Override
    public void setBannerInteractionListener(BannerInteractionListener listener) {
        // This only affects views built after the call; an already cached view keeps its old
        // listener.
        this.interactionListener = listener;
    }

    /**
     * 获取媒体额外信息。
     *
     * @return 媒体额外信息的Map。
     */
    @Override
    public Map<String, Object> getMediaExtraInfo() {
        return adInfo.mediaExtraInfoMap;
    }

    /**
     * 获取广告的出价。
     *
     * @return 广告价格。
     */
    @Override
    public long getPrice() {
        return adInfo.bidPrice;
    }

    /**
     * 在指定的 Activity 中显示横幅广告。
     * 如果广告视图尚未创建，会先创建视图。
     * 如果广告视图已创建，则直接添加到视图层级中。
     *
     * @param activity      要显示广告的 Activity。
     * @param bannerAdAlign 广告的对齐方式（0 为顶部，其他为底部）。
     * @param bannerAdPadding 广告顶部或底部的偏移量。
     */
    @Override
    public void show(Activity activity, int bannerAdAlign, int bannerAdPadding) {
        // 1. 获取广告视图
        View bannerView = getBannerView();
        // The view is null when the context was not an Activity or has been collected.
        if (bannerView == null) {
            // 如果视图为空，直接返回，避免后续操作出错
            return;
        }
        // 2. 准备布局参数
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // 3. 根据对齐方式设置布局
        int gravity;
        // Only 0 means top alignment, and the padding becomes a top margin. Any other value aligns
        // to the bottom: for example, align 1 with padding 20 gives a bottom margin of 20 px.
        if (bannerAdAlign == 0) {
            // 顶部对齐
            layoutParams.setMargins(0, bannerAdPadding, 0, 0);
            gravity = Gravity.TOP;
        } else {
            // 底部对齐
            layoutParams.setMargins(0, 0, 0, bannerAdPadding);
            gravity = Gravity.BOTTOM;
        }
        layoutParams.gravity = gravity;

        // 4. 将视图添加到 Activity 的根布局中
        FrameLayout rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // The cached view must not already have a parent, or addView throws IllegalStateException.
        // Call dispose before showing the same instance again.
        rootView.addView(bannerView, layoutParams);
    }


    /**
     * 释放广告资源，并从视图层级中移除广告视图。
     */
    @Override
    public void dispose() {
        // The view is removed from whatever parent currently holds it, not only from the content
        // frame used by show.
        if (bannerLayout != null && bannerLayout.getParent() != null) {
            ((ViewGroup) bannerLayout.getParent()).removeView(bannerLayout);
        }
        // Clearing the cache means a later getBannerView builds a new view, which uses the
        // controller after its release.
        bannerLayout = null;
        interactionListener = null;
        bannerController.release();
    }

    /**
     * 发送竞价成功通知（Win Notice）。
     *
     * @param winInfo 包含赢得竞价者特定信息的Map。
     */
    @Override
    public void sendWinNotification(Map<String, Object> winInfo) {
        // Win and loss notices differ only in this boolean; both pass the ad and the caller's map
        // through unchanged.
        biddingReporter.reportBiddingResult(TapAdType.Banner, true, adInfo, winInfo);
    }

    /**
     * 发送竞价失败通知（Loss Notice）。
     *
     * @param winInfo 包含赢得竞价者特定信息的Map。
     */
    @Override
    public void sendLossNotification(Map<String, Object> winInfo) {
        biddingReporter.reportBiddingResult(TapAdType.Banner, false, adInfo, winInfo);
    }

    /**
     * 竞价结果上报回调接口。
     */
    public interface BiddingResultReporter {
        /**
         * 上报竞价结果。
         *
         * @param adType     广告类型。
         * @param isWin      是否竞价成功。
         * @param adInfo     广告数据。
         * @param winnerInfo 竞价成功者的信息。
         */
        void reportBiddingResult(TapAdType adType, boolean isWin, AdInfo adInfo, Map<String, Object> winnerInfo);
    }
}
