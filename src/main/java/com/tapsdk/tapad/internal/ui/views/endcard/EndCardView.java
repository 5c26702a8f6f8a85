/*
 * Binds an ad to the end card's inflated children and sends the card's button and close clicks to
 * the EndCardCallback. bind looks the four children up by id, so it must run after they exist, and
 * a missing one makes its setText or setOnClickListener call throw.
 */
package com.tapsdk.tapad.internal.ui.views.endcard;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tapsdk.tapad.R;
import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * The card shown when an ad has been played: the advertised app, its button and a close button.
 * Its children come from the layout (tapad_end_card_title, _desc, _btn, _close).
 */
public final class EndCardView extends LinearLayout {
    public EndCardView(Context context) {
        super(context);
    }

    public EndCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(Activity activity, AdInfo adInfo, EndCardOptions options, final EndCardCallback callback) {
        TextView title = findViewById(R.id.tapad_end_card_title);
        TextView description = findViewById(R.id.tapad_end_card_desc);
        TextView button = findViewById(R.id.tapad_end_card_btn);
        View close = findViewById(R.id.tapad_end_card_close);
        // TextUtils.isEmpty treats null and "" alike, so an app name of "" shows the material
        // title instead.
        title.setText(!TextUtils.isEmpty(adInfo.appInfo.appName) ? adInfo.appInfo.appName : adInfo.materialInfo.title);
        description.setText(adInfo.materialInfo.description);
        // An empty button name keeps the text the layout gives the button.
        if (!TextUtils.isEmpty(adInfo.btnName)) {
            button.setText(adInfo.btnName);
        }
        button.setOnClickListener(v -> callback.onClick());
        // GONE also frees the button's space, and the click listener is set either way.
        close.setVisibility(options.showClose ? VISIBLE : GONE);
        close.setOnClickListener(v -> callback.onClose());
    }
}
