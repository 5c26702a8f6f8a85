/*
 * Builds a horizontal LinearLayout holding one TextView with the badge string resource. The
 * TextView takes its text colour, its size in sp and a typeface picked from the bold and italic
 * flags. A rounded GradientDrawable background and padding converted from dp complete the badge,
 * and a left margin from the spacing separates it from whatever comes before it in the row.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * The "广告" mark beside an ad's title, styled by the caller.
 */
public final class AppBadgeBuilder {
    /** Colours are ARGB; paddings, radius and spacing in dp; the font size in sp. */
    public static final class BadgeStyleConfig {
        public int backgroundColor;
        public int verticalPadding;
        public int cornerRadius;
        public int spacing;
        public int fontSize;
        public int horizontalPadding;
        public int textColor;
        public boolean bold;
        public boolean italic;
    }

    public static LinearLayout build(Context context, AdInfo adInfo, BadgeStyleConfig style) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        TextView badge = new TextView(context);
        badge.setText(R.string.tapad_ad_badge);
        badge.setTextColor(style.textColor);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.fontSize);
        // Both flags give BOLD_ITALIC, only bold gives BOLD, only italic gives ITALIC, and neither
        // gives NORMAL.
        int typeface = style.bold && style.italic ? Typeface.BOLD_ITALIC
                : style.bold ? Typeface.BOLD : style.italic ? Typeface.ITALIC : Typeface.NORMAL;
        badge.setTypeface(null, typeface);
        // Drops the font's extra top and bottom padding, so the badge's height comes from the text
        // plus the configured vertical padding.
        badge.setIncludeFontPadding(false);
        GradientDrawable background = new GradientDrawable();
        background.setColor(style.backgroundColor);
        background.setCornerRadius(DensityUtil.dp2px(style.cornerRadius));
        badge.setBackground(background);
        int h = DensityUtil.dp2px(style.horizontalPadding);
        int v = DensityUtil.dp2px(style.verticalPadding);
        // The same horizontal value pads both sides: a horizontalPadding of 4 dp gives equal left
        // and right insets.
        badge.setPadding(h, v, h, v);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The spacing is a margin outside the badge, not padding, so the gap stays outside the
        // coloured background.
        params.leftMargin = DensityUtil.dp2px(style.spacing);
        container.addView(badge, params);
        return container;
    }
}
