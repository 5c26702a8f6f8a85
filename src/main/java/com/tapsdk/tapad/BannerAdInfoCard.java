/*
 * Builds and maintains the app-info strip of a banner ad: a horizontal row with the app icon, a
 * title with an optional ad badge, an optional description line and, when allowed, a download
 * button. createCardView builds the strip once and caches it. It fills appTextInfo first, then
 * calls createIconView and, when shouldShowDownloadButton agrees, createDownloadButton, keeping
 * the built views in the public fields. updateDownloadButton can later refresh the button's text,
 * shake icon and visibility. Icon and button clicks go through clickCallback, which must be a
 * BannerCardCallback, and are reported to AdEventTracker before the ad view's callback is told.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tapsdk.tapad.internal.ui.views.TapAdAppIconView;
import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.InteractionInfo;
import com.tapsdk.tapad.model.entities.TrackBackData;

import java.util.HashMap;
import java.util.Objects;

/**
 * 横幅广告信息卡片
 */
public final class BannerAdInfoCard {
    @NonNull
    public final Context context;
    @NonNull
    public final AdInfo adInfo;
    /**
     * When non-null it must be a BannerCardCallback: icon and button clicks cast it to reach
     * adView, whose callback and adInfo drive click tracking.
     */
    @Nullable
    public final AdClickCallback clickCallback;
    /**
     * When non-null it must be a BannerViewCallback; its controller supplies the button text and
     * its shouldShowButton decides whether a button is built.
     */
    @Nullable
    public final AdActionCallback actionCallback;

    /**
     * Stays null unless shouldShowDownloadButton was true during the first createCardView, so
     * updateDownloadButton can only show or hide a button that already exists.
     */
    @Nullable
    public TextView downloadButton;
    /**
     * Replaced by each createIconView call.
     */
    @Nullable
    public TapAdAppIconView appIconView;
    @Nullable
    public RelativeLayout cardLayout;
    /**
     * Filled by createCardView before any child view is built; createIconView relies on it for its
     * fallback icon URL.
     */
    @Nullable
    public AppTextInfo appTextInfo;


    /**
     * 创建卡片View
     */
    @NonNull
    public RelativeLayout createCardView() {
        // The first result is cached and returned on every later call, including the hidden layout
        // below, so changes to adInfo after the first build are not reflected.
        if (cardLayout != null) {
            return cardLayout;
        }

        // 预先加载APP信息
        appTextInfo = AppTextInfo.from(adInfo);
        // With no app text the card is an empty GONE layout and no icon or button is created,
        // leaving appIconView and downloadButton null.
        if (appTextInfo == null) {
            // 如果APP信息为空，返回一个隐藏的View
            RelativeLayout hiddenLayout = new RelativeLayout(context);
            hiddenLayout.setVisibility(View.GONE);
            cardLayout = hiddenLayout;
            return cardLayout;
        }

        // 创建卡片布局
        RelativeLayout layout = new RelativeLayout(context);
        layout.setPadding(
                DensityUtil.dp2px(10),
                DensityUtil.dp2px(12),
                DensityUtil.dp2px(28),
                DensityUtil.dp2px(10)
        );
        layout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        ));
        layout.setId(View.generateViewId());

        // 创建内容布局（使用LinearLayout）
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setGravity(android.view.Gravity.CENTER_VERTICAL);
        contentLayout.setId(View.generateViewId());
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        contentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        contentLayout.setLayoutParams(contentParams);

        // APP图标
        TapAdAppIconView iconView = createIconView();
        // Created after appTextInfo is set so that a failed bindAd can fall back to
        // appTextInfo.iconUrl.
        contentLayout.addView(iconView);

        // 间距
        View spacer = new View(context);
        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(
                DensityUtil.dp2px(10),
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        spacer.setLayoutParams(spacerParams);
        contentLayout.addView(spacer);

        // 文本容器
        LinearLayout textContainer = new LinearLayout(context);
        textContainer.setOrientation(LinearLayout.VERTICAL);
        textContainer.setGravity(android.view.Gravity.CENTER_VERTICAL);

        // 标题和标签容器（水平布局）
        LinearLayout titleAndBadgeContainer = new LinearLayout(context);
        titleAndBadgeContainer.setOrientation(LinearLayout.HORIZONTAL);
        titleAndBadgeContainer.setGravity(android.view.Gravity.CENTER_VERTICAL);

        // 标题（APP名称）
        TextView titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleText.setTextColor(0xFF333333);
        titleText.setTypeface(null, android.graphics.Typeface.NORMAL);
        titleText.setSingleLine(true);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setGravity(android.view.Gravity.CENTER_VERTICAL);
        titleText.setIncludeFontPadding(false);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        titleText.setLayoutParams(titleParams);
        titleText.setText(appTextInfo != null ? appTextInfo.appName : "");
        titleAndBadgeContainer.addView(titleText, titleParams);

        // 广告标识标签（使用 AppBadgeBuilder 统一构建）
        AppBadgeBuilder.BadgeStyleConfig badgeStyle = new AppBadgeBuilder.BadgeStyleConfig();
        // The badge background is ARGB black with alpha 0x26 (38 of 255, about 15% opacity), under
        // white bold text.
        badgeStyle.backgroundColor = 0x26000000;
        badgeStyle.verticalPadding = 2;
        badgeStyle.cornerRadius = 2;
        badgeStyle.spacing = 2;
        badgeStyle.fontSize = 10;
        badgeStyle.horizontalPadding = 8;
        badgeStyle.textColor = 0xFFFFFFFF;
        badgeStyle.bold = true;
        badgeStyle.italic = false;
        LinearLayout adTextView = AppBadgeBuilder.build(context, adInfo, badgeStyle);
        // The builder may return null, in which case the title row holds the title alone.
        if (adTextView != null) {
            LinearLayout.LayoutParams adTextParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            adTextParams.leftMargin = DensityUtil.dp2px(2);  // 与标题保持小间距
            titleAndBadgeContainer.addView(adTextView, adTextParams);
        }

        textContainer.addView(titleAndBadgeContainer, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        // 间距
        View textSpacer = new View(context);
        LinearLayout.LayoutParams textSpacerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dp2px(2)
        );
        textSpacer.setLayoutParams(textSpacerParams);
        textContainer.addView(textSpacer);

        // 副标题（APP描述）
        TextView subtitleText = new TextView(context);
        subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        subtitleText.setTextColor(0xFF999999);
        subtitleText.setTypeface(null, android.graphics.Typeface.NORMAL);
        subtitleText.setSingleLine(true);
        subtitleText.setEllipsize(TextUtils.TruncateAt.END);
        subtitleText.setGravity(android.view.Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        subtitleText.setLayoutParams(subtitleParams);
        // An empty or null description sets the subtitle to GONE, so it takes no space; the 2dp
        // spacer above it is still added.
        if (!TextUtils.isEmpty(appTextInfo.description)) {
            subtitleText.setText(appTextInfo.description);
            subtitleText.setVisibility(View.VISIBLE);
        } else {
            subtitleText.setVisibility(View.GONE);
        }
        textContainer.addView(subtitleText);

        // Zero width with weight 1 gives the text column all the width left after the icon,
        // spacers and button, so long titles and descriptions ellipsize instead of pushing the
        // button out.
        textContainer.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f
        ));
        contentLayout.addView(textContainer);

        // 下载按钮（根据广告类型和按钮交互类型决定是否显示）
        // 只有当需要显示下载按钮时才添加间距和按钮
        if (shouldShowDownloadButton()) {
            // 间距（只有在下载按钮实际存在时才添加）
            View buttonSpacer = new View(context);
            LinearLayout.LayoutParams buttonSpacerParams = new LinearLayout.LayoutParams(
                    DensityUtil.dp2px(8),
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            buttonSpacer.setLayoutParams(buttonSpacerParams);
            contentLayout.addView(buttonSpacer);

            // The button exists only if this branch runs on the first build; a later true from
            // shouldShowDownloadButton cannot add one.
            downloadButton = createDownloadButton();
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            contentLayout.addView(downloadButton, buttonParams);
        }

        layout.addView(contentLayout);

        cardLayout = layout;
        return cardLayout;
    }

    /**
     * 更新下载按钮文本
     */
    public void updateDownloadButton() {
        // Recomputes the button text the same way createDownloadButton does, then reapplies the
        // shake icon and visibility; nothing changes when no button was built.
        String buttonText = "下载"; // 默认使用"下载"文案
        if (downloadButton != null && actionCallback != null) {
            try {
                // Any failure here, such as actionCallback not being a BannerViewCallback or a
                // null controller, is swallowed and the default text is kept.
                final BannerController controller =
                    ((BannerViewCallback) actionCallback).controller;
                // 安全地获取Context
                if (controller.downloadHelper != null) {
                    // Prefers the context held by contextRef and falls back to controller.context
                    // if that is null; without either, no text lookup happens.
                    Context safeContext = controller.contextRef.get();
                    if (safeContext == null) {
                        safeContext = controller.context;
                    }
                    if (safeContext != null) {
                        // 使用 ButtonHelper 获取按钮文本
                        ButtonHelper buttonHelper = new ButtonHelper(
                            safeContext,
                            controller.downloadHelper,
                            controller.adInfo
                        );
                        buttonText = buttonHelper.getButtonText();
                    }
                }
            } catch (Exception e) {
                // 使用默认文本
            }
        }

        // 更新下载按钮
        if (downloadButton != null && actionCallback != null) {
            // Text is only replaced when actionCallback exists; the shake icon is reapplied
            // afterwards because applyShakeIcon checks that the text is non-empty.
            downloadButton.setText(buttonText);
            // 应用摇一摇特效
            applyShakeIcon(downloadButton);
        }

        // 更新按钮显示状态，支持动态显示/隐藏
        if (downloadButton != null) {
            // Visibility is re-evaluated on every call, so an existing button can be hidden or
            // shown again as shouldShowDownloadButton changes.
            int visibility = shouldShowDownloadButton() ? View.VISIBLE : View.GONE;
            downloadButton.setVisibility(visibility);
        }
    }

    /**
     * 创建图标View
     */
    @NonNull
    public TapAdAppIconView createIconView() {
        // Assigns appIconView, sizes it to 48dp and picks one of two click paths depending on
        // whether the ad is downloadable.
        appIconView = new TapAdAppIconView(context, null);

        // 设置图标大小
        int iconSize = DensityUtil.dp2px(48);
        // setIconSize receives the raw 48, while the layout params use the pixel value from
        // dp2px(48).
        appIconView.setIconSize(48);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        appIconView.setLayoutParams(iconParams);

        // 根据广告类型决定点击逻辑
        if (AdCacheValidator.isDownloadable(adInfo)) {
            // 使用图标的下载监听
            appIconView.setOnDownloadClickListener(new TapAdAppIconView.OnDownloadClickListener() {
                @Override
                public void onDownloadStart() {
                    // Download start and pause are only relayed to the banner's callback; no event
                    // is tracked for them.
                    if (clickCallback != null) {
                        BannerViewComponent.BannerCallback listener =
                            ((BannerCardCallback) clickCallback).adView.callback;
                        if (listener != null) {
                            listener.onDownloadStart();
                        }
                    }
                }

                @Override
                public void onDownloadPause() {
                    if (clickCallback != null) {
                        BannerViewComponent.BannerCallback listener =
                            ((BannerCardCallback) clickCallback).adView.callback;
                        if (listener != null) {
                            listener.onDownloadPause();
                        }
                    }
                }

                @Override
                public void onIconClick() {
                    if (clickCallback != null) {
                        BannerViewComponent adView = ((BannerCardCallback) clickCallback).adView;
                        // Tracking and notification run only when the ad view has a callback;
                        // otherwise the tap is ignored.
                        if (adView.callback != null) {
                            // 上报点击埋点
                            TrackBackData trackBackData = adView.adInfo.trackBackData;
                            // A missing trackBackData reports an empty request id instead of
                            // failing.
                            String requestId = trackBackData != null ? trackBackData.reqId : "";
                            HashMap params = new HashMap<>();
                            // FALSE marks a direct click; the plain icon click in onIconClicked
                            // reports TRUE for the same event.
                            params.put("is_click_supplement", Boolean.FALSE);
                            // Sends the layout type's enum constant name in lower case.
                            params.put("layout_type", adView.config.layoutType.name().toLowerCase());
                            AdEventTracker.getInstance().trackStandardUserClick(requestId, adView.adInfo.trackId, TapAdType.Banner, params);
                            adView.callback.onClickWithAd(adView.adInfo);
                        }
                    }
                }
            });
            appIconView.setClickable(true);
        } else {
            // 清除下载监听，使用普通点击
            appIconView.setOnDownloadClickListener(null);
            appIconView.setClickable(true);
            // Non-downloadable ads clear the download listener, so only this plain click remains,
            // tracked as a supplementary click.
            appIconView.setOnClickListener(this::onIconClicked);
        }

        // 加载图标
        try {
            appIconView.bindAd(adInfo);
        } catch (Exception e) {
            // If binding throws, the error is logged and the icon is loaded from
            // appTextInfo.iconUrl when one exists; when called before createCardView, appTextInfo
            // is still null and no fallback happens.
            TapADLogger.e("BannerAdInfoCard: Failed to load icon", e);
            // 如果加载失败，尝试使用预先加载的iconUrl
            if (appTextInfo != null && !TextUtils.isEmpty(appTextInfo.iconUrl)) {
                if (appIconView.getAppIconView() != null) {
                    appIconView.getAppIconView().loadIcon(appTextInfo.iconUrl);
                }
            }
        }

        return appIconView;
    }

    /**
     * 创建下载按钮
     */
    @NonNull
    public TextView createDownloadButton() {
        TextView button = new TextView(context);

        // 安全地获取按钮文本，避免空指针异常
        String buttonText = "下载"; // 默认使用"下载"文案
        // Same lookup as updateDownloadButton: the default text is kept unless a
        // BannerViewCallback's controller has a downloadHelper and a usable context, and every
        // failure is swallowed.
        if (actionCallback != null) {
            try {
                final BannerController controller =
                    ((BannerViewCallback) actionCallback).controller;
                // 安全地获取Context
                if (controller.downloadHelper != null) {
                    Context safeContext = controller.contextRef.get();
                    if (safeContext == null) {
                        safeContext = controller.context;
                    }
                    if (safeContext != null) {
                        // 使用 ButtonHelper 获取按钮文本
                        ButtonHelper buttonHelper = new ButtonHelper(
                            safeContext,
                            controller.downloadHelper,
                            controller.adInfo
                        );
                        buttonText = buttonHelper.getButtonText();
                    }
                }
            } catch (Exception e) {
                // 使用默认文本
            }
        }

        button.setText(buttonText);
        button.setTextColor(0xFFFFFFFF);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        button.setTypeface(null, android.graphics.Typeface.BOLD);

        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFF00CDBA);
        background.setCornerRadius(DensityUtil.dp2px(6));
        button.setBackground(background);

        int paddingH = DensityUtil.dp2px(16);
        int paddingV = DensityUtil.dp2px(5);
        button.setPadding(paddingH, paddingV, paddingH, paddingV);
        button.setGravity(android.view.Gravity.CENTER);

        // 应用摇一摇特效
        applyShakeIcon(button);

        button.setOnClickListener(this::onDownloadClicked);
        // Dims the button to 70% opacity while pressed and restores it on release or cancel;
        // returning false leaves the event unconsumed, so the click listener still fires.
        button.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.7f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1.0f);
                    break;
            }
            return false;
        });

        return button;
    }


    /**
     * Reports is_click_supplement TRUE, then notifies the ad view's callback; nothing happens when
     * that callback is null.
     */
    private void onIconClicked(View view) {
        if (clickCallback != null) {
            BannerViewComponent adView = ((BannerCardCallback) clickCallback).adView;
            if (adView.callback != null) {
                // 上报补充点击埋点
                TrackBackData trackBackData = adView.adInfo.trackBackData;
                String requestId = trackBackData != null ? trackBackData.reqId : "";
                HashMap params = new HashMap<>();
                params.put("is_click_supplement", Boolean.TRUE);
                params.put("layout_type", adView.config.layoutType.name().toLowerCase());
                AdEventTracker.getInstance().trackStandardUserClick(requestId, adView.adInfo.trackId, TapAdType.Banner, params);
                adView.callback.onClickWithAd(adView.adInfo);
            }
        }

    }

    /**
     * Reports a standard click with is_click_supplement FALSE, then notifies the ad view's
     * callback; any exception, including a failed cast of clickCallback, is logged instead of
     * leaving the click handler.
     */
    private void onDownloadClicked(View view) {
        if (clickCallback != null) {
            try {
                BannerViewComponent adView = ((BannerCardCallback) clickCallback).adView;
                if (adView.callback != null) {
                    // 上报点击埋点
                    TrackBackData trackBackData = adView.adInfo.trackBackData;
                    String requestId = trackBackData != null ? trackBackData.reqId : "";
                    HashMap params = new HashMap<>();
                    params.put("is_click_supplement", Boolean.FALSE);
                    params.put("layout_type", adView.config.layoutType.name().toLowerCase());
                    AdEventTracker.getInstance().trackStandardUserClick(requestId, adView.adInfo.trackId, TapAdType.Banner, params);
                    adView.callback.onClickWithAd(adView.adInfo);
                }
            } catch (Exception e) {
                TapADLogger.e("BannerAdInfoCard: Failed to handle download click", e);
            }
        }
    }


    /**
     * 应用摇一摇特效到TextView
     */
    public void applyShakeIcon(@NonNull TextView textView) {
        // Shake is enabled only when adInfo has button interaction info that TriggerStyleUtils
        // accepts and the text is non-empty; otherwise any left icon is cleared.
        boolean hasShake = adInfo != null && adInfo.btnInteractionInfo != null &&
                TriggerStyleUtils.shouldEnableShake(adInfo.btnInteractionInfo);

        boolean hasText = textView.getText() != null && textView.getText().length() > 0;

        if (hasShake && hasText) {
            Drawable shakeIcon = null;
            try {
                // The first choice is the animated shake drawable, given 20dp bounds and a white
                // tint and placed left of the text.
                shakeIcon = textView.getResources().
                    getDrawable(R.drawable.tapad_anim_new_shake);
                int iconSize = DensityUtil.dp2px(20);
                shakeIcon.setBounds(0, 0, iconSize, iconSize);
                shakeIcon.setTint(0xFFFFFFFF);
                textView.setCompoundDrawables(shakeIcon, null, null, null);
            } catch (Throwable catchException) {
                textView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.tapad_ic_shake_motion_composite,
                    0, 0, 0
                );
            }
            textView.setCompoundDrawablePadding(DensityUtil.dp2px(4));
        } else {
            // Clearing here removes an icon left by an earlier call when shake is no longer wanted
            // or the text has become empty.
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    public BannerAdInfoCard(@NonNull Context context,
                            @NonNull AdInfo adInfo,
                            @Nullable AdClickCallback clickCallback,
                            @Nullable AdActionCallback actionCallback) {
        this.context = context;
        this.adInfo = adInfo;
        this.clickCallback = clickCallback;
        this.actionCallback = actionCallback;
    }


    /**
     * 判断是否应该显示下载按钮
     */
    public boolean shouldShowDownloadButton() {
        // 优先使用回调接口的方法（如果有）
        if (actionCallback != null) {
            // When an actionCallback is present, its shouldShowButton decides alone; the cast
            // requires it to be a BannerViewCallback.
            return ((BannerViewCallback) actionCallback).shouldShowButton();
        }

        // 如果 actionCallback 为 null，由广告类型决定
        boolean downloadable = AdCacheValidator.isDownloadable(adInfo);
        InteractionInfo btnInteractionInfo = adInfo.btnInteractionInfo;
        // 交互类型的字符串形式，结果未被使用
        Objects.toString(btnInteractionInfo != null ? Integer.valueOf(btnInteractionInfo.interactionType) : "null");
        // Without actionCallback, only downloadable ads show a button.
        return downloadable;
    }

    /**
     * Empty marker type; the card casts instances to BannerViewCallback before use.
     */
    public interface AdActionCallback {
    }

    /**
     * Empty marker type; the card casts instances to BannerCardCallback before use.
     */
    public interface AdClickCallback {

    }

}
