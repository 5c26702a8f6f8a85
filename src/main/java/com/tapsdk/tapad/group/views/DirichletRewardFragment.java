package com.tapsdk.tapad.group.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tapsdk.tapad.HttpUtil;
import com.tapsdk.tapad.NetworkManager;
import com.tapsdk.tapad.R;
import com.tapsdk.tapad.group.config.DirichletAdInfo;
import com.tapsdk.tapad.group.utils.DirichletADLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The reward page of a network's native ad: its video (the network's media view) over the cover,
 * the ad's card with its button (and, for a download ad, its app's compliance info under it), a
 * countdown of the video and the close button. The reward comes when the video has played to its
 * end; close is allowed once the reward came or the countdown ran out. The ad shown under the
 * page's track id hears the reward and the close through its RewardListener.
 */
public class DirichletRewardFragment extends Fragment {

    /** What the page tells the ad it shows. */
    public interface RewardListener {
        void onRewardVerify();

        void onClose();
    }

    /** Track id -> the listener of the ad shown under it; the ad adds itself before its page starts. */
    public static final Map<String, WeakReference<RewardListener>> listeners = new ConcurrentHashMap<>();

    private static final long TICK_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String trackId;
    private DirichletAdInfo adInfo;
    private long remainingMillis;
    private long remainingAtResume;
    private long resumedAt;
    private boolean counting;
    private boolean rewarded;
    private boolean closed;

    private ImageView backImage;
    private FrameLayout mediaContainer;
    private TextView countdownText;
    private TextView closeButton;
    private ImageView iconView;
    private TextView titleText;
    private TextView descText;
    private TextView actionButton;
    private TextView downloadState;
    private LinearLayout bottom;
    private DirichletComplianceInfo complianceInfo;

    /** Counts from the last resume, on whole seconds of it, so late ticks do not add up. */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long elapsed = SystemClock.uptimeMillis() - resumedAt;
            remainingMillis = Math.max(0, remainingAtResume - elapsed);
            showCountdown();
            if (remainingMillis > 0) {
                handler.postAtTime(this, resumedAt + (elapsed / TICK_MS + 1) * TICK_MS);
            } else {
                counting = false;
            }
        }
    };

    public void init(String trackId, DirichletAdInfo adInfo) {
        this.trackId = trackId;
        this.adInfo = adInfo;
        this.remainingMillis = adInfo.videoDuration * 1000L;
        if (getView() != null) {
            bind();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dirichlet_reward_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backImage = view.findViewById(R.id.dirichlet_reward_back_image);
        mediaContainer = view.findViewById(R.id.dirichlet_reward_media_container);
        countdownText = view.findViewById(R.id.dirichlet_reward_countdown);
        closeButton = view.findViewById(R.id.dirichlet_reward_close);
        iconView = view.findViewById(R.id.dirichlet_reward_icon);
        titleText = view.findViewById(R.id.dirichlet_reward_title);
        descText = view.findViewById(R.id.dirichlet_reward_desc);
        actionButton = view.findViewById(R.id.dirichlet_reward_button);
        downloadState = view.findViewById(R.id.dirichlet_reward_download_state);
        bottom = view.findViewById(R.id.dirichlet_reward_bottom);
        closeButton.setOnClickListener(v -> close());
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                close();
            }
        });
        if (adInfo != null) {
            bind();
        }
    }

    private void bind() {
        titleText.setText(adInfo.title);
        descText.setText(adInfo.description);
        actionButton.setText(TextUtils.isEmpty(adInfo.buttonText) ? getString(R.string.dirichlet_reward_detail) : adInfo.buttonText);
        loadImage(iconView, adInfo.iconUrl);
        showCountdown();
        // a download ad shows its app's compliance info under the card
        if (complianceInfo != null) bottom.removeView(complianceInfo);
        complianceInfo = null;
        if (!TextUtils.isEmpty(adInfo.appName)) {
            complianceInfo = new DirichletComplianceInfo(requireContext(), adInfo);
            bottom.addView(complianceInfo);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        stopCountdown();
        if (!rewarded && remainingMillis > 0) {
            counting = true;
            resumedAt = SystemClock.uptimeMillis();
            remainingAtResume = remainingMillis;
            handler.postAtTime(tick, resumedAt + TICK_MS);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (counting) {
            remainingMillis = Math.max(0, remainingAtResume - (SystemClock.uptimeMillis() - resumedAt));
        }
        stopCountdown();
    }

    private void stopCountdown() {
        counting = false;
        handler.removeCallbacks(tick);
    }

    @Override
    public void onDestroyView() {
        stopCountdown();
        super.onDestroyView();
    }

    /** The views whose click is the ad's click: the button first, then the card. */
    public List<View> getCreativeViews() {
        if (actionButton == null) return new ArrayList<>();
        return new ArrayList<>(Arrays.asList(actionButton, iconView, titleText, descText));
    }

    /** The views that control a running download of the advertised app. */
    public List<View> getInteractionIcons() {
        if (downloadState == null) return new ArrayList<>();
        return new ArrayList<>(Arrays.asList(downloadState));
    }

    public void setMediaView(View mediaView) {
        if (mediaContainer == null || mediaView == null) return;
        if (mediaView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mediaView.getParent()).removeView(mediaView);
        }
        mediaContainer.removeAllViews();
        mediaContainer.addView(mediaView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mediaContainer.setVisibility(View.VISIBLE);
    }

    public void setBackImageView(String url) {
        loadImage(backImage, url);
    }

    /** The video has played to its end: the cover stays, and the reward comes. */
    public void removeVideo() {
        if (mediaContainer != null) {
            mediaContainer.removeAllViews();
            mediaContainer.setVisibility(View.GONE);
        }
        if (!rewarded) {
            rewarded = true;
            stopCountdown();
            RewardListener listener = listener();
            if (listener != null) {
                listener.onRewardVerify();
            }
        }
        showCountdown();
    }

    public void onDownloadStart() {
        setAction(getString(R.string.dirichlet_reward_downloading, 0));
        setDownloadState(R.string.dirichlet_reward_pause);
    }

    public void onProgress(int progress) {
        setAction(getString(R.string.dirichlet_reward_downloading, progress));
        setDownloadState(R.string.dirichlet_reward_pause);
    }

    public void onDownloadPause() {
        setAction(getString(R.string.dirichlet_reward_resume));
        setDownloadState(R.string.dirichlet_reward_continue);
    }

    public void onDownloadComplete() {
        setAction(getString(R.string.dirichlet_reward_install));
        setDownloadState(0);
    }

    public void onInstalled() {
        setAction(getString(R.string.dirichlet_reward_open));
        setDownloadState(0);
    }

    private void setAction(String text) {
        if (actionButton != null) actionButton.setText(text);
    }

    /** 0 hides the control. */
    private void setDownloadState(int text) {
        if (downloadState == null) return;
        downloadState.setVisibility(text == 0 ? View.GONE : View.VISIBLE);
        if (text != 0) downloadState.setText(text);
    }

    private boolean closeAllowed() {
        return rewarded || remainingMillis <= 0;
    }

    private void showCountdown() {
        if (countdownText == null) return;
        if (rewarded) {
            countdownText.setText(R.string.dirichlet_reward_got);
        } else {
            countdownText.setText(getString(R.string.dirichlet_reward_countdown, (int) ((remainingMillis + 999) / 1000)));
        }
        closeButton.setEnabled(closeAllowed());
        closeButton.setAlpha(closeAllowed() ? 1f : 0.4f);
    }

    /** Close and back act only once close is allowed (a click reaches a disabled view too). */
    private void close() {
        if (closed || !closeAllowed()) return;
        closed = true;
        RewardListener listener = listener();
        if (listener != null) {
            listener.onClose();
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Nullable
    private RewardListener listener() {
        WeakReference<RewardListener> reference = trackId == null ? null : listeners.get(trackId);
        return reference == null ? null : reference.get();
    }

    /** Fetched in the background; the view keeps its placeholder when the picture cannot be had. */
    private void loadImage(ImageView view, String url) {
        if (view == null || TextUtils.isEmpty(url)) return;
        new Thread(() -> {
            try {
                Request request = new Request.Builder().url(HttpUtil.buildUrl(url, null)).build();
                try (Response response = NetworkManager.getInstance().okHttpClient.newCall(request).execute()) {
                    byte[] bytes = response.isSuccessful() && response.body() != null ? response.body().bytes() : new byte[0];
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap != null) {
                        handler.post(() -> view.setImageBitmap(bitmap));
                    }
                }
            } catch (Exception e) {
                DirichletADLogger.e("图片加载失败：" + url + ", " + e.getMessage());
            }
        }, "dirichlet_image").start();
    }
}
