package com.tapsdk.tapad;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * The rounded bar under an ad's content that hints it can be swiped: a container as tall as the
 * bar and its margins, holding the bar.
 */
public final class SwipeHintView {
    public static final int DEFAULT_STYLE = 0;

    /** Margins and height in dp; width in dp, -1 fills the container; animated pulses the bar. */
    public static final class SwipeHintConfig {
        public int marginDp = 10;
        public int heightDp = 4;
        public int style;
        public int width = 40;
        public boolean animated;
    }

    public final View view;

    public SwipeHintView(Context context, SwipeHintConfig config, AdInfo adInfo) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        int margin = DensityUtil.dp2px(config.marginDp);
        container.setPadding(margin, margin, margin, margin);
        View bar = new View(context);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(config.style == DEFAULT_STYLE ? 0xFFE0E0E0 : 0xFFBDBDBD);
        shape.setCornerRadius(DensityUtil.dp2px(config.heightDp) / 2f);
        bar.setBackground(shape);
        int width = config.width == -1 ? ViewGroup.LayoutParams.MATCH_PARENT : DensityUtil.dp2px(config.width);
        container.addView(bar, new LinearLayout.LayoutParams(width, DensityUtil.dp2px(config.heightDp)));
        if (config.animated) {
            ObjectAnimator pulse = ObjectAnimator.ofFloat(bar, View.ALPHA, 1f, 0.4f);
            pulse.setDuration(800);
            pulse.setRepeatMode(ValueAnimator.REVERSE);
            pulse.setRepeatCount(ValueAnimator.INFINITE);
            pulse.start();
        }
        view = container;
    }
}
