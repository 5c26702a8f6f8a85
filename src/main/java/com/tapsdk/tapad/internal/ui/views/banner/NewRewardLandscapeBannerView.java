package com.tapsdk.tapad.internal.ui.views.banner;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tapsdk.tapad.AdCallbackRegistry;
import com.tapsdk.tapad.ClickEvent;
import com.tapsdk.tapad.R;
import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * The bar under a reward video with the advertised app and the ad's button. Its children come
 * from the layout (tapad_banner_title, _desc, _btn). A tap on the button is the ad's click.
 */
public final class NewRewardLandscapeBannerView extends RelativeLayout {
    public AdInfo adInfo;
    /** Set once the banner's exposure has been reported. */
    public boolean exposureReported;

    public NewRewardLandscapeBannerView(Context context) {
        super(context);
    }

    public NewRewardLandscapeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(AdInfo adInfo, final AdCallbackRegistry.AdCallback callback) {
        this.adInfo = adInfo;
        TextView title = findViewById(R.id.tapad_banner_title);
        TextView description = findViewById(R.id.tapad_banner_desc);
        TextView button = findViewById(R.id.tapad_banner_btn);
        title.setText(!TextUtils.isEmpty(adInfo.appInfo.appName) ? adInfo.appInfo.appName : adInfo.materialInfo.title);
        description.setText(adInfo.materialInfo.description);
        if (!TextUtils.isEmpty(adInfo.btnName)) {
            button.setText(adInfo.btnName);
        }
        button.setOnClickListener(v -> callback.onClick(new ClickEvent(new ClickEvent.Builder(0))));
    }
}
