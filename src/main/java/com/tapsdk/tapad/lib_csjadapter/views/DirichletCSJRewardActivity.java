/*
 * Full-screen activity that hosts a DirichletRewardFragment and binds a CSJ feed ad to it.
 * onCreate reads the track id and ad info from the intent, fetches the shared ad wrapper, picks
 * the orientation, attaches or reuses the fragment, and registers a fragment lifecycle callback.
 * Once a fragment view exists, registerAdInteraction wires clicks, shows, download progress and
 * video completion from the TTFeedAd into both the fragment's UI and the wrapper's listener. The
 * wrapper, feed ad and map entry are released in onDestroy unless the activity is only being
 * recreated.
 */
package com.tapsdk.tapad.lib_csjadapter.views;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.tapsdk.tapad.group.config.DirichletAdInfo;
import com.tapsdk.tapad.group.utils.DirichletADLogger;
import com.tapsdk.tapad.group.views.DirichletRewardFragment;
import com.tapsdk.tapad.lib_csjadapter.R;
import com.tapsdk.tapad.lib_csjadapter.TapCSJRewardNativeInnerAd;

import java.io.Serializable;
import java.util.List;

/**
 * Shows a CSJ feed ad in the reward UI. The ad is looked up by the "track_id" extra in
 * TapCSJRewardNativeInnerAd.adsByTrackId, and that entry is removed in onDestroy (unless the
 * activity is recreated for a configuration change).
 */
public class DirichletCSJRewardActivity extends AppCompatActivity {
    DirichletRewardFragment fragment;
    /**
     * Kept so that onDestroy can unregister the same instance from the fragment manager.
     */
    FragmentManager.FragmentLifecycleCallbacks callback;

    DirichletAdInfo adInfo; // 在activity销毁时候需要给赋null避免内存泄露
    String trackId; // 在activity销毁时候需要给赋null避免内存泄露


    /**
     * Every forwarded event reads this field when it fires, so once onDestroy nulls it, later SDK
     * callbacks are dropped.
     */
    TapCSJRewardNativeInnerAd ad;
    /**
     * Cached apart from the wrapper so that it can still be destroyed after the wrapper has been
     * nulled.
     */
    TTFeedAd ttFeedAd;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Lets content lay out behind the status and navigation bars, and the transparent
        // navigation bar below lets the ad show through.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setNavigationBarColor(Color.TRANSPARENT);

        Intent intent = getIntent();
        trackId = intent.getStringExtra("track_id");
        Serializable serializableExtra = intent.getSerializableExtra("dirichlet_ad_info");
        // A null extra also fails this check, so the activity closes before any map lookup.
        if (!(serializableExtra instanceof DirichletAdInfo)) {
            DirichletADLogger.e("找不到 csj reward info");
            finish();
            return;
        }
        adInfo = (DirichletAdInfo) serializableExtra;

        try {
            // A missing entry for the track id, or any other exception in the lookup, ends the
            // activity here.
            ad = TapCSJRewardNativeInnerAd.adsByTrackId.get(trackId).get();
        } catch (Exception e) {
            Log.e("TapAD", "activity 中无法找到csj激励原生数据," + e.getMessage());
            finish();
            return;
        }
        // Orientation and layout are still applied when the wrapper is null; that case finishes
        // later, after the fragment has been set up.
        if (ad == null || ad.getConfig() == null) {
            Log.e("TapAD", "ad 或 ad.getConfig() 为空，使用默认竖屏方向");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (ad.getConfig().getScreenType() == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.dirichlet_csj_reward_activity);

        // After recreation the FragmentManager has already restored the old fragment into the
        // container, so reusing it avoids stacking a second one.
        if (savedInstanceState != null) {
            fragment = (DirichletRewardFragment) getSupportFragmentManager().findFragmentById(R.id.dirichlet_reward_ad_container);
        }
        if (fragment == null) {
            fragment = new DirichletRewardFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.dirichlet_reward_ad_container, fragment).commit();
        }
        // Runs for both new and restored fragments, so either one receives the current track id
        // and ad info.
        fragment.init(trackId, adInfo);

        if (ad != null) {
            ttFeedAd = ad.ad;
            // Wiring waits for a fragment view, because registerAdInteraction needs the container
            // and the fragment's creative views. The callback fires for any fragment of this
            // manager, not only the reward fragment.
            callback = new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) {
                    super.onFragmentViewCreated(fm, f, v, savedInstanceState);
                    registerAdInteraction();
                }
            };
            // Passing false limits the callback to fragments of this manager and leaves out their
            // child fragments.
            getSupportFragmentManager().registerFragmentLifecycleCallbacks(callback, false);
        } else {
            Log.e("TapAD", "ad 为空，无法获取 ttFeedAd");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The wrapper is invalidated and destroyed before the feed ad, and each reference is
        // nulled so later callbacks skip it. A recreation for a configuration change keeps the ad
        // and its map entry for the new activity.
        if (ad != null && !isChangingConfigurations()) {
            ad.setValid(false);
            ad.destroy();
            ad = null;
        }
        super.onDestroy();
        if (ttFeedAd != null && !isChangingConfigurations()) {
            ttFeedAd.destroy();
            ttFeedAd = null;
        }
        if (trackId != null && !isChangingConfigurations()) {
            TapCSJRewardNativeInnerAd.adsByTrackId.remove(trackId);
        }
        // Unregistered even on a configuration change, since the new activity registers its own
        // callback in onCreate.
        if (callback != null) {
            getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(callback);
            callback = null;
        }
        fragment = null;
        adInfo = null;
        trackId = null;

    }

    private void registerAdInteraction() {
        // Both guards matter because the callback can fire after onDestroy has nulled these
        // fields.
        if (ttFeedAd == null) {
            Log.e("TapAD", "ttFeedAd 为空，无法注册广告交互");
            return;
        }
        if (ad == null) {
            Log.e("TapAD", "ad 为空，无法注册广告交互");
            return;
        }
        ttFeedAd.setActivityForDownloadApp(this);
        // The container is the root view, and the creative views are passed as both the clickable
        // list and the creative list. Both click kinds reach the wrapper listener as the same
        // onClick.
        ttFeedAd.registerViewForInteraction(findViewById(R.id.dirichlet_reward_ad_container),
                fragment.getCreativeViews(), fragment.getCreativeViews(), new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNativeAd ad) {
                        if (DirichletCSJRewardActivity.this.ad != null && DirichletCSJRewardActivity.this.ad.getListener() != null) {
                            DirichletCSJRewardActivity.this.ad.getListener().onClick(DirichletCSJRewardActivity.this.ad, view, null);
                        }
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ad) {
                        if (DirichletCSJRewardActivity.this.ad != null && DirichletCSJRewardActivity.this.ad.getListener() != null) {
                            DirichletCSJRewardActivity.this.ad.getListener().onClick(DirichletCSJRewardActivity.this.ad, view, null);
                        }
                    }

                    @Override
                    public void onAdShow(TTNativeAd ad) {
                        if (DirichletCSJRewardActivity.this.ad != null && DirichletCSJRewardActivity.this.ad.getListener() != null) {
                            DirichletCSJRewardActivity.this.ad.getListener().onShow(DirichletCSJRewardActivity.this.ad, null);
                        }
                    }
                });

        // The SDK's own media view, when it provides one, is handed to the fragment for display.
        if (ttFeedAd.getAdView() != null) {
            View adView = ttFeedAd.getAdView();
            fragment.setMediaView(adView);
        }

        // The video cover image, when present, becomes the fragment's background image.
        if (ttFeedAd.getVideoCoverImage() != null &&
                ttFeedAd.getVideoCoverImage().getImageUrl() != null) {
            fragment.setBackImageView(ttFeedAd.getVideoCoverImage().getImageUrl());
        }

        ttFeedAd.setDownloadListener(new TTAppDownloadListener() {

            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                // While paused, tapping an interaction icon replays a click on the first creative
                // view registered with the SDK. An empty list turns the tap into a no-op.
                for (View adIcon : fragment.getInteractionIcons()) {
                    adIcon.setOnClickListener(v -> {
                        List<View> creativeViews = fragment.getCreativeViews();
                        if (!creativeViews.isEmpty()) {
                            creativeViews.get(0).performClick(); // 模拟点击事件
                        }
                    });
                }
                fragment.onDownloadPause();
                if (ad != null && ad.getListener() != null) {
                    // The listener gets the app size first, then total and current bytes, with the
                    // app name ahead of the file name, which is the reverse of this callback's
                    // order.
                    ad.getListener().onDownloadPause(ad, ttFeedAd.getAppSize(), totalBytes, currBytes, appName, fileName);
                }

            }


            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                if (ad != null && ad.getListener() != null) {
                    // The SDK callback carries no error detail, so a fixed code of -1 and an empty
                    // message are passed on.
                    ad.getListener().onDownloadError(ad, ttFeedAd.getAppSize(), totalBytes, currBytes, appName, fileName, -1, "");
                }
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // Zero bytes received counts as the start of the download. Any later call reports
                // a whole percentage instead: with currBytes 2,500,000 and totalBytes 10,000,000
                // that is 250,000,000 / 10,000,000 = 25.
                if (currBytes == 0) {
                    fragment.onDownloadStart();
                    if (ad != null && ad.getListener() != null) {
                        ad.getListener().onDownloadStart(ad, ttFeedAd.getAppSize(), appName, fileName);
                    }
                } else {
                    fragment.onProgress((int) (currBytes * 100 / totalBytes));
                    if (ad != null && ad.getListener() != null) {
                        ad.getListener().onDownloadProgress(ad, ttFeedAd.getAppSize(), totalBytes, currBytes, appName, fileName);
                    }
                }
                // Replaces any listener set at pause, so each icon now asks the SDK's download
                // controller to change state. The controller is fetched again at click time.
                if (ttFeedAd.getDownloadStatusController() != null) {
                    for (View adIcon : fragment.getInteractionIcons()) {
                        adIcon.setOnClickListener(view -> ttFeedAd.getDownloadStatusController().changeDownloadStatus());
                    }
                }
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                // The fragment's completion state and the wrapper listener are both updated, with
                // the app size taken from the feed ad.
                fragment.onDownloadComplete();
                if (ad != null && ad.getListener() != null) {
                    ad.getListener().onDownloadComplete(ad, ttFeedAd.getAppSize(), totalBytes, appName, fileName);
                }
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                // Installation is reported to the fragment and the wrapper listener, in the same
                // argument order as the other download events.
                fragment.onInstalled();
                if (ad != null && ad.getListener() != null) {
                    ad.getListener().onInstalled(ad, ttFeedAd.getAppSize(), appName, fileName);
                }
            }
        });

        ttFeedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
            @Override
            public void onVideoLoad(TTFeedAd ad) {

            }

            @Override
            public void onVideoAdStartPlay(TTFeedAd ad) {

            }

            @Override
            public void onVideoAdPaused(TTFeedAd ad) {


            }

            // This is the only video event with an effect: the finished video is removed from the
            // fragment, and the other callbacks do nothing.
            @Override
            public void onVideoAdComplete(TTFeedAd ad) {
                fragment.removeVideo();
            }

            @Override
            public void onVideoAdContinuePlay(TTFeedAd ad) {
            }


            @Override
            public void onProgressUpdate(long current, long duration) {
            }

            @Override
            public void onVideoError(int errorCode, int extraCode) {

            }

        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same keys that onCreate reads from the launching intent.
        outState.putString("track_id", trackId);
        outState.putSerializable("dirichlet_ad_info", adInfo);
    }
}
