/*
 * Fills the given RelativeLayout with an interaction ad layout: a dimmed full-screen layer, a
 * swipe hint pinned to the bottom, and a white rounded card centered in the space above the hint.
 * The card holds a black media frame with a row of two small icon slots at its top-end corner, an
 * info column with title, description, button row and action button, and an app icon that overlaps
 * the media frame and the info column. Every created view is stored in the shared AdLayoutViews so
 * other code can fill and bind it, and the ad is kept in adInfo to choose the icon style. Sizes
 * come from DensityUtil.screenWidth and screenHeight, with wider margins and a capped media height
 * on tablets.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * Interaction ad renderer.
 *
 * <p>Builds a dimmed background, a swipe hint at the bottom and a centered card
 * holding the media area, title, description, action button and app icon.
 */
public final class AdInteractionRenderer implements AdLayoutRenderer {

    /**
     * Set at the start of each render call and read later in the same call to choose the app icon
     * style, so it is null until render runs.
     */
    public AdInfo adInfo;

    @Override
    public int getRenderType() {
        return 1;
    }

    @Override
    public void render(
        @NonNull final Context context,
        @NonNull final RelativeLayout container,
        @NonNull final AdLayoutViews views,
        @NonNull final AdInfo ad
    ) {
        // Remember ad info for the icon style check below
        this.adInfo = ad;

        // Background dimmer
        final View dimmer = new View(context);
        // ARGB color with alpha 0x99, a semi-transparent black layer; it is added first, so every
        // later view draws over it.
        dimmer.setBackgroundColor(0x99000000);
        container.addView(dimmer, FullScreenParams.create());

        // Swipe hint at the bottom
        if (AdCacheValidator.isCacheValid(ad)) {
            // Both branches must assign views.swipeHintView, because its container is used right
            // after without a null check.
            views.swipeHintView = new SwipeHintView(context, new SwipeHintView.SwipeHintConfig(), ad);
        } else {
            views.swipeHintView = new SwipeHintView(context, new SwipeHintView.SwipeHintConfig(), ad);
        }
        // This id is used again at the end, where the card wrapper gets an ABOVE rule against the
        // hint, so it must be set on the hint view before that rule is built.
        final int hintId = View.generateViewId();
        views.swipeHintView.view.setId(hintId);

        RelativeLayout.LayoutParams hintLp = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // With the wrapper's ABOVE rule, this splits the container: the hint sits at the bottom
        // and the card is centered in the space above it.
        hintLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(views.swipeHintView.view, hintLp);

        // Root content container (wrapper + rounded content surface)
        final ViewGroup wrapper = new FrameLayout(context);

        final RelativeLayout content = new RelativeLayout(context);
        final GradientDrawable rootBg = new GradientDrawable();
        rootBg.setShape(GradientDrawable.RECTANGLE);
        rootBg.setColor(Color.WHITE);
        rootBg.setCornerRadius(DensityUtil.dp2px(10));
        // 1dp stroke in white with alpha 0x0D, so it barely shows against the white fill.
        rootBg.setStroke(DensityUtil.dp2px(1), 0x0DFFFFFF);
        content.setBackground(rootBg);
        content.setPadding(
            DensityUtil.dp2px(8),
            DensityUtil.dp2px(8),
            DensityUtil.dp2px(8),
            DensityUtil.dp2px(8)
        );
        content.setClipChildren(false);
        views.rootView = content;

        // Compute responsive content width and horizontal margins for tablets
        int screenWidth = DensityUtil.screenWidth;
        // Phones keep 50dp on each side; only the tablet branch below can make the margin wider.
        int defaultSidePadding = DensityUtil.dp2px(50);
        int sidePadding = defaultSidePadding;

        // On tablets the side padding grows so the card is at most 400dp wide. Example at density
        // 2 with screenWidth 2000: the default content width is 2000 - 2*100 = 1800, which is
        // above 800, so sidePadding becomes (2000 - 800) / 2 = 600 and the card is 800px wide.
        if (screenWidth > 0 && DeviceInfoUtil.isTablet(context)) {
            final int maxContentWidth = DensityUtil.dp2px(400);
            if (maxContentWidth > 0) {
                int defaultContentWidth = screenWidth - (sidePadding * 2);
                if (defaultContentWidth > maxContentWidth) {
                    int targetSidePadding = (screenWidth - maxContentWidth) / 2;
                    sidePadding = Math.max(defaultSidePadding, targetSidePadding);
                }
            }
        }

        // Ad image container (root slot)
        views.adContainer = new FrameLayout(context);
        views.adContainer.setId(View.generateViewId());
        final GradientDrawable imgBg = new GradientDrawable();
        imgBg.setShape(GradientDrawable.RECTANGLE);
        imgBg.setColor(Color.BLACK);
        imgBg.setCornerRadius(DensityUtil.dp2px(6));
        views.adContainer.setBackground(imgBg);

        ViewCorners.round(views.adContainer, 6f);
        ViewFactory.decorate(context, views.adContainer, views);

        // Build top-right small icons overlay
        FrameLayout topRightOverlay = views.adContainer;
        // The icon row is added inside the media frame, so it draws over the ad image at its
        // top-end corner.
        LinearLayout iconRow = new LinearLayout(context);
        iconRow.setOrientation(LinearLayout.HORIZONTAL);
        iconRow.setGravity(Gravity.CENTER_VERTICAL);

        // First icon slot
        views.endCardContainer = ViewFactory.createSlot(context);
        views.endCardImage = new ImageView(context);
        ViewFactory.bindImage(views.endCardContainer, views.endCardImage);

        // Second icon slot
        views.bottomContainer = ViewFactory.createSlot(context);
        ImageView detailInner = new ImageView(context);
        ViewFactory.bindImage(views.bottomContainer, detailInner);

        // Add both slots to the icon row
        iconRow.addView(views.endCardContainer, new LinearLayout.LayoutParams(
            DensityUtil.dp2px(24),
            DensityUtil.dp2px(24),
            0f));
        LinearLayout.LayoutParams reportLp = new LinearLayout.LayoutParams(
            DensityUtil.dp2px(24),
            DensityUtil.dp2px(24),
            0f);
        // Leaves an 8dp gap between the two 24dp slots.
        reportLp.leftMargin = DensityUtil.dp2px(8);
        iconRow.addView(views.bottomContainer, reportLp);

        FrameLayout.LayoutParams rowLp = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.TOP | Gravity.END
        );
        // Insets the row 8dp from the top and end edges of the media frame.
        rowLp.setMargins(0, DensityUtil.dp2px(8), DensityUtil.dp2px(8), 0);
        topRightOverlay.addView(iconRow, rowLp);

        // This is the width the media frame actually gets: the screen width minus both side
        // margins minus the card's 8dp padding on each side, clamped at zero. Example at density 3
        // with screenWidth 1080: 1080 - 2*150 - 2*24 = 732.
        int availableW = screenWidth - (sidePadding * 2) - (DensityUtil.dp2px(8) * 2);
        if (availableW < 0) {
            availableW = 0;
        }

        // Media area height by 16:9
        float targetRatio = 16f / 9f;
        // The height is the width times 16/9, so the frame is taller than it is wide: 732 gives
        // round(1301.33) = 1301.
        int imgH = Math.round(availableW * targetRatio);

        // Cap height on tablets
        int maxH;
        // Tablets cap the height at the screen height minus 211dp kept for the lower area, but the
        // cap never drops below 200dp. Example at density 2 with screenHeight 1600: maxH = 1600 -
        // 422 = 1178, cap = max(1178, 400) = 1178, and imgH becomes min(imgH, 1178).
        if (DeviceInfoUtil.isTablet(context)) {
            int bottomAreaReserved = DensityUtil.dp2px(195) + DensityUtil.dp2px(16);
            maxH = DensityUtil.screenHeight - bottomAreaReserved;

            final int MIN_MEDIA_AREA_H = DensityUtil.dp2px(200);
            int cap = Math.max(maxH, MIN_MEDIA_AREA_H);
            imgH = Math.min(imgH, cap);
        }

        // The height is a fixed pixel value; the width follows the card.
        RelativeLayout.LayoutParams mediaLp =
            new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imgH);
        mediaLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mediaLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        content.addView(views.adContainer, mediaLp);

        // Info layout (bottom area)
        views.infoLayout = new LinearLayout(context);
        views.infoLayout.setOrientation(LinearLayout.VERTICAL);

        GradientDrawable infoBg = new GradientDrawable();
        infoBg.setShape(GradientDrawable.RECTANGLE);
        infoBg.setColor(0xFFFFFFFF);
        float r = DensityUtil.dp2px(8);
        // GradientDrawable reads radii as x/y pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the two bottom corners are rounded, by 8dp.
        infoBg.setCornerRadii(new float[]{0, 0, 0, 0, r, r, r, r});
        views.infoLayout.setBackground(infoBg);
        views.infoLayout.setClipChildren(false);
        // The 32dp top padding is more than the 27dp the app icon reaches below the media frame,
        // so the title starts just under the icon.
        views.infoLayout.setPadding(0, DensityUtil.dp2px(32), 0, 0);
        views.infoLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // Title
        views.titleText = new TextView(context);
        views.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        views.titleText.setTextColor(0xFF333333);
        views.titleText.setTypeface(null, Typeface.BOLD);
        views.titleText.setGravity(Gravity.CENTER);
        // Title and description are each limited to one line, with an ellipsis at the end.
        views.titleText.setMaxLines(1);
        views.titleText.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams trLp =
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        trLp.bottomMargin = DensityUtil.dp2px(6);
        views.infoLayout.addView(views.titleText, trLp);

        // Description
        views.descriptionText = new TextView(context);
        views.descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        views.descriptionText.setTextColor(0xFF999999);
        views.descriptionText.setGravity(Gravity.CENTER);
        views.descriptionText.setMaxLines(1);
        views.descriptionText.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams descLp =
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        descLp.bottomMargin = DensityUtil.dp2px(8);
        views.infoLayout.addView(views.descriptionText, descLp);

        // Button layout for CTA
        views.buttonLayout = new LinearLayout(context);
        views.buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        views.buttonLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams btnLineLp =
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnLineLp.gravity = Gravity.CENTER;
        btnLineLp.bottomMargin = DensityUtil.dp2px(8);
        views.infoLayout.addView(views.buttonLayout, btnLineLp);

        View action = ViewFactory.createActionButton(context, views);
        views.infoLayout.addView(action, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(40)
        ));
        action.setTag("actionButtonContainer");

        RelativeLayout.LayoutParams infoLp =
            new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Places the info column directly under the media frame, which is why the frame needed a
        // generated id.
        infoLp.addRule(RelativeLayout.BELOW, views.adContainer.getId());
        infoLp.topMargin = 0;
        content.addView(views.infoLayout, infoLp);

        // Secondary app icon overlapping between media and info (create first)
        views.appIconSecondary = ViewFactory.createIconView(context, 48);
        // The higher elevation draws the icon above its siblings where it overlaps the media
        // frame.
        views.appIconSecondary.setElevation(DensityUtil.dp2px(12));

        // Decide icon mode using adInfo.renderStyles directly

        boolean applyFeatureMode = (adInfo != null && adInfo.renderStyles != null
            && adInfo.renderStyles.templateStyle == 1);

        // The mode is 1 when the template style is 1 or the button interaction type is 4, and 0 in
        // every other case, including a null ad or null sub-objects.
        int mode;
        if (applyFeatureMode) {
            mode = 1;
        } else {
            // Interaction type 4 also selects the alternative icon style
            boolean list = adInfo != null && adInfo.btnInteractionInfo != null && adInfo.btnInteractionInfo.interactionType == 4;
            mode = list ? 1 : 0;
        }
        // Mode 1 maps to icon style 2 and mode 0 to icon style 1.
        views.appIconSecondary.setIconStyle(mode != 0 ? 2 : 1);

        // The layout box is 54dp even though the icon view was created with 48. coverFraction 0.5
        // gives a bottom margin of -27dp, so half of the box hangs below the bottom edge of the
        // media frame.
        int iconW = 54;
        float coverFraction = 0.5f;

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
            DensityUtil.dp2px(iconW), DensityUtil.dp2px(iconW));
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, views.adContainer.getId());
        lp.bottomMargin = -DensityUtil.dp2px(iconW * coverFraction);
        content.addView(views.appIconSecondary, lp);

        // Register primary icon holder
        views.appIcon = views.appIconSecondary;

        // Add content to wrapper and root to container
        FrameLayout.LayoutParams contentLp =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // The side padding from the tablet calculation becomes the card's start and end margins,
        // and Gravity.CENTER centers the card vertically in the wrapper.
        contentLp.setMarginStart(sidePadding);
        contentLp.setMarginEnd(sidePadding);
        wrapper.addView(content, contentLp);

        RelativeLayout.LayoutParams rootLp =
            new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The wrapper fills from the top of the container down to the swipe hint.
        rootLp.addRule(RelativeLayout.ABOVE, hintId);
        rootLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        container.addView(wrapper, rootLp);
    }
}
