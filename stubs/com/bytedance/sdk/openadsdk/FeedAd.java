// Stand-in for the CSJ (Pangle) ad SDK's feed ad as the server answered it. Its ad view plays the
// video while it is on screen: start, a progress update each second, completion at the video's
// duration; pause when it leaves the screen and continue when it comes back. Show, click,
// completion and the bidding result are reported to the CSJ server (GET <base>/csj/report). An ad
// with a "download" object advertises an app: it carries the app's compliance data, and a click
// downloads the app (AppDownload).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses one server ad object into fixed fields and builds its video view lazily; play, pause and
 * the tick runnable share the played, playedBefore and playStartedAt fields, all on the main
 * handler. Each play records the time played so far and its uptime start, and each tick
 * reschedules on the next whole second from that start (elapsed 2300 ms is next due at start +
 * 3000), so late ticks do not drift. Once completed, playback never restarts, the show report goes
 * out at most once, and destroy stops the ticks but leaves an app download running.
 */
public final class FeedAd implements TTFeedAd {
    private static final long TICK_MS = 1000;

    private final Context context;
    private final String codeId;
    private final String id;
    private final String title;
    private final String description;
    private final String buttonText;
    private final String iconUrl;
    private final String coverUrl;
    private final String videoUrl;
    private final int videoSeconds;
    private final int price;
    private final long appSize;
    private final ComplianceInfo compliance;
    private final AppDownload download;
    private final Handler main = new Handler(Looper.getMainLooper());

    private WeakReference<Activity> downloadActivity = new WeakReference<>(null);
    private VideoAdListener videoListener;
    private FrameLayout adView;
    private VideoView videoView;
    private long played;
    private long playedBefore;
    private long playStartedAt;
    private boolean started;
    private boolean playing;
    private boolean completed;
    private boolean shown;
    private boolean destroyed;

    /** Played time from the last (re)start, on its whole seconds, so late ticks do not add up. */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing || completed) return;
            long duration = videoSeconds * 1000L;
            long elapsed = SystemClock.uptimeMillis() - playStartedAt;
            played = Math.min(duration, playedBefore + elapsed);
            if (videoListener != null) videoListener.onProgressUpdate(played, duration);
            if (played >= duration) {
                playing = false;
                completed = true;
                report("complete");
                if (videoListener != null) videoListener.onVideoAdComplete(FeedAd.this);
            } else {
                main.postAtTime(this, playStartedAt + (elapsed / TICK_MS + 1) * TICK_MS);
            }
        }
    };

    FeedAd(Context context, String codeId, JSONObject json) {
        this.context = context;
        this.codeId = codeId;
        this.id = json.optString("id");
        this.title = json.optString("title");
        this.description = json.optString("description");
        this.buttonText = json.optString("button_text");
        this.iconUrl = absolute(json.optString("icon_url"));
        this.coverUrl = absolute(json.optString("cover_url"));
        this.videoUrl = absolute(json.optString("video_url"));
        this.videoSeconds = Math.max(1, json.optInt("video_duration", 15));
        this.price = json.optInt("price");
        this.appSize = json.optLong("app_size");
        JSONObject app = json.optJSONObject("download");
        this.compliance = app == null ? null : new ComplianceInfo(app.optString("app_name"), app.optString("app_version"),
                app.optString("developer_name"), absolute(app.optString("permission_url")), absolute(app.optString("privacy_url")));
        this.download = app == null ? null : new AppDownload(context, absolute(app.optString("download_url")),
                app.optString("package_name"), app.optString("app_name"), appSize);
    }

    /** Server paths become URLs of the CSJ server. */
    private static String absolute(String url) {
        return url.isEmpty() || url.contains("://") ? url : TTAdSdk.baseUrl() + url;
    }

    /** Read by the media through reflection: the ad's own bid price, in cents. */
    public Map<String, Object> getMediaExtraInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("price", price);
        return info;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getButtonText() {
        return buttonText;
    }

    @Override
    public TTImage getIcon() {
        return iconUrl.isEmpty() ? null : new TTImage(iconUrl);
    }

    @Override
    public TTImage getVideoCoverImage() {
        return coverUrl.isEmpty() ? null : new TTImage(coverUrl);
    }

    @Override
    public double getVideoDuration() {
        return videoSeconds;
    }

    @Override
    public long getAppSize() {
        return appSize;
    }

    @Override
    public void setActivityForDownloadApp(Activity activity) {
        downloadActivity = new WeakReference<>(activity);
    }

    /** An ad that downloads no app only tells that none is running. */
    @Override
    public void setDownloadListener(TTAppDownloadListener listener) {
        if (download != null) download.setListener(listener);
        else if (listener != null) listener.onIdle();
    }

    @Override
    public DownloadStatusController getDownloadStatusController() {
        return download != null && download.started() ? download : null;
    }

    @Override
    public ComplianceInfo getComplianceInfo() {
        return compliance;
    }

    @Override
    public void setVideoAdListener(VideoAdListener listener) {
        this.videoListener = listener;
    }

    @Override
    public View getAdView() {
        if (adView == null && !destroyed) {
            Context host = downloadActivity.get() != null ? downloadActivity.get() : context;
            adView = new FrameLayout(host);
            adView.setBackgroundColor(Color.BLACK);
            videoView = new VideoView(host);
            videoView.setVideoURI(Uri.parse(videoUrl));
            videoView.setOnErrorListener((player, what, extra) -> {
                if (videoListener != null) videoListener.onVideoError(what, extra);
                return true;
            });
            adView.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // after the caller's setup of this turn (listeners) is done
                    main.post(FeedAd.this::play);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    pause();
                }
            });
        }
        return adView;
    }

    private void play() {
        if (destroyed || completed || playing || adView == null || !adView.isAttachedToWindow()) return;
        playing = true;
        videoView.start();
        if (videoListener != null) {
            if (!started) {
                videoListener.onVideoLoad(this);
                videoListener.onVideoAdStartPlay(this);
            } else {
                videoListener.onVideoAdContinuePlay(this);
            }
        }
        started = true;
        playedBefore = played;
        playStartedAt = SystemClock.uptimeMillis();
        main.postAtTime(tick, playStartedAt + TICK_MS);
    }

    private void pause() {
        if (!playing) return;
        playing = false;
        played = Math.min(videoSeconds * 1000L, playedBefore + SystemClock.uptimeMillis() - playStartedAt);
        main.removeCallbacks(tick);
        videoView.pause();
        if (videoListener != null) videoListener.onVideoAdPaused(this);
    }

    @Override
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, AdInteractionListener listener) {
        for (View view : clickViews) {
            view.setOnClickListener(v -> {
                report("click");
                if (listener != null) listener.onAdClicked(v, this);
                if (download != null) download.click();
            });
        }
        for (View view : creativeViews) {
            view.setOnClickListener(v -> {
                report("click");
                if (listener != null) listener.onAdCreativeClick(v, this);
                if (download != null) download.click();
            });
        }
        Runnable show = () -> {
            if (shown || destroyed) return;
            shown = true;
            report("show");
            if (listener != null) listener.onAdShow(this);
        };
        if (container.isAttachedToWindow()) {
            main.post(show);
        } else {
            container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    main.post(show);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    @Override
    public void win(Double auctionPrice) {
        report("win", "price", auctionPrice);
    }

    @Override
    public void loss(Double auctionPrice, String lossReason, String winBidder) {
        report("loss", "price", auctionPrice, "reason", lossReason, "winner", winBidder);
    }

    @Override
    public void destroy() {
        destroyed = true;
        playing = false;
        main.removeCallbacks(tick);
        if (videoView != null) videoView.stopPlayback();
        videoListener = null;
        // a download goes on without the page
        if (download != null) download.setListener(null);
    }

    /** The event with more name/value pairs, sent in the background; a failure is only logged. */
    private void report(String event, Object... more) {
        StringBuilder url = new StringBuilder(TTAdSdk.baseUrl()).append("/csj/report?event=").append(event);
        Object[] pairs = {"code_id", codeId, "ad_id", id};
        try {
            for (Object[] list : new Object[][]{pairs, more}) {
                for (int i = 0; i + 1 < list.length; i += 2) {
                    url.append('&').append(list[i]).append('=').append(URLEncoder.encode(String.valueOf(list[i + 1]), "UTF-8"));
                }
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        new Thread(() -> {
            try {
                TTAdNative.get(url.toString());
            } catch (Exception e) {
                Log.w(TTAdSdk.TAG, "report " + event + ": " + e);
            }
        }, "csj-report").start();
    }
}
