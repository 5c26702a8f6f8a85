package com.tapsdk.tapad;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tapsdk.tapad.internal.ui.views.TapAdAppIconView;

/**
 * The views an AdLayoutRenderer made: the swipe hint, the card, its media area with two corner
 * slots, the texts, the button row and action button, and the app's icon.
 */
public final class AdLayoutViews {
    public SwipeHintView swipeHintView;
    public RelativeLayout rootView;
    public FrameLayout adContainer;
    public FrameLayout endCardContainer;
    public ImageView endCardImage;
    public FrameLayout bottomContainer;
    public LinearLayout infoLayout;
    public TextView titleText;
    public TextView descriptionText;
    public LinearLayout buttonLayout;
    /** Made by ViewFactory.createActionButton. */
    public TextView actionButton;
    public TapAdAppIconView appIconSecondary;
    public TapAdAppIconView appIcon;
}
