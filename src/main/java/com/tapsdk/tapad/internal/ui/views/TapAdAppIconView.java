package com.tapsdk.tapad.internal.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Outline;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tapsdk.tapad.AppTextInfo;
import com.tapsdk.tapad.DensityUtil;
import com.tapsdk.tapad.MaterialCache;
import com.tapsdk.tapad.R;
import com.tapsdk.tapad.TaskExecutor;
import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.io.File;
import java.nio.file.Files;

/**
 * The advertised app's icon with rounded corners: a placeholder until the icon file is loaded.
 * For an app-download ad a tap on it goes to its download listener.
 */
public final class TapAdAppIconView extends FrameLayout {
    /** What a tap on the icon of an app-download ad asks for. */
    public interface OnDownloadClickListener {
        void onDownloadStart();

        void onDownloadPause();

        void onIconClick();
    }

    public final AppIconView appIconView;
    public OnDownloadClickListener downloadClickListener;
    public float cornerRadius;
    /** 1 rounded corners, 2 a circle. */
    public int iconStyle = 1;

    public TapAdAppIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appIconView = new AppIconView(context);
        appIconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(appIconView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),
                        iconStyle == 2 ? Math.min(view.getWidth(), view.getHeight()) / 2f : cornerRadius);
            }
        });
        setClipToOutline(true);
    }

    /** The icon's side in dp; the corners are rounded by a sixth of it. */
    public void setIconSize(int dp) {
        cornerRadius = DensityUtil.dp2px(dp / 6f);
        invalidateOutline();
    }

    public void setIconStyle(int style) {
        iconStyle = style;
        invalidateOutline();
    }

    /** While set, a tap on the icon calls its onIconClick; null clears it. */
    public void setOnDownloadClickListener(OnDownloadClickListener listener) {
        downloadClickListener = listener;
        setOnClickListener(listener == null ? null : v -> listener.onIconClick());
    }

    public void bindAd(AdInfo adInfo) {
        appIconView.setImageResource(R.drawable.tapad_ic_app);
        AppTextInfo info = AppTextInfo.from(adInfo);
        if (info != null) {
            appIconView.loadIcon(info.iconUrl);
        }
    }

    public AppIconView getAppIconView() {
        return appIconView;
    }

    /** The icon's picture, fetched into the material cache in the background. */
    public final class AppIconView extends ImageView {
        public AppIconView(Context context) {
            super(context);
        }

        public void loadIcon(String url) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            final Context context = getContext().getApplicationContext();
            TaskExecutor.execute(() -> {
                try {
                    File file = MaterialCache.fetch(context, url);
                    byte[] bytes = Files.readAllBytes(file.toPath());
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap != null) {
                        post(() -> setImageBitmap(bitmap));
                    }
                } catch (Exception e) {
                    TapADLogger.e("icon not loaded: " + url, e);
                }
            });
        }
    }
}
