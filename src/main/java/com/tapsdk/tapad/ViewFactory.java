package com.tapsdk.tapad;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tapsdk.tapad.internal.ui.views.TapAdAppIconView;

/**
 * The small views an ad card is built of (AdInteractionRenderer).
 */
public final class ViewFactory {
    /** Marks the media area as an ad: the "广告" badge in its lower left corner. */
    public static void decorate(Context context, FrameLayout media, AdLayoutViews views) {
        TextView badge = new TextView(context);
        badge.setText(R.string.tapad_ad_badge);
        badge.setTextColor(0xFFFFFFFF);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badge.setBackgroundColor(0x66000000);
        badge.setPadding(DensityUtil.dp2px(4), 0, DensityUtil.dp2px(4), 0);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);
        lp.setMargins(DensityUtil.dp2px(8), 0, 0, DensityUtil.dp2px(8));
        media.addView(badge, lp);
    }

    /** A round, dark corner slot; hidden until the page puts it to use. */
    public static FrameLayout createSlot(Context context) {
        FrameLayout slot = new FrameLayout(context);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(0x66000000);
        slot.setBackground(background);
        slot.setVisibility(View.GONE);
        return slot;
    }

    /** Puts the image into the slot, inset from its round edge. */
    public static void bindImage(FrameLayout slot, ImageView image) {
        int inset = DensityUtil.dp2px(6);
        image.setPadding(inset, inset, inset, inset);
        slot.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /** The ad's action button (views.actionButton): white text on the button colour. */
    public static View createActionButton(Context context, AdLayoutViews views) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(0xFFFFFFFF);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setBackgroundResource(R.drawable.tapad_bg_button);
        button.setText(R.string.tapad_btn_view);
        views.actionButton = button;
        return button;
    }

    /** The app's icon view, sizeDp on a side. */
    public static TapAdAppIconView createIconView(Context context, int sizeDp) {
        TapAdAppIconView icon = new TapAdAppIconView(context, null);
        icon.setIconSize(sizeDp);
        return icon;
    }
}
