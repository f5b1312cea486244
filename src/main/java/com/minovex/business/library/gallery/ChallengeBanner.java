/*
 * Shows a timed challenge banner as the first header of the library grid. Pack data comes from
 * JigsawRepository's current-pack stream, delayed 500 ms and handled on the main thread. A pack
 * with a banner URL has its image loaded before the header is added or updated, and an empty
 * result removes the header. A CountDownTimer updates the remaining-time label and removes the
 * banner at zero, while repository refreshes are posted on the shared Handler. attach supplies the
 * fragment, list and adapter that later callbacks use, destroy releases the subscriptions and
 * listener, and each entry point does nothing when the banner is disabled.
 */
package com.minovex.business.library.gallery;

import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.coloringgame.artdesgin.R;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.minovex.App;
import com.minovex.ImageLoader;
import com.minovex.abtest.ABTestConfigManager;
import com.minovex.analytics.Analytics;
import com.minovex.business.packs.JigsawActivity;
import com.minovex.common.util.Optional;
import com.minovex.common.widget.AttachListenImageView;
import com.minovex.data.db.entities.CategoryEntity;
import com.minovex.data.jigsaw.JigsawRepository;
import com.minovex.data.jigsaw.PackListener;
import com.minovex.restful.bean.pack.PackInfo;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * When created, require a {@link PackInfo} via {@link JigsawRepository};
 * On receive a new info, setup the UI;
 * add a timer to update UI when on time;
 * <p>
 * When clicked, open {@link JigsawActivity}, and log an event;
 */
public class ChallengeBanner implements PackListener {

    /**
     * Fixed at construction; when false, every entry point returns at once and the banner never
     * appears.
     */
    private final boolean enabled;

    private RecyclerView recyclerView;
    private CountDownTimer countDownTimer;

    private FrameLayout bannerContainer;
    private TextView challengeText;
    private AttachListenImageView bannerImage;

    private Disposable dataSubscription;
    private Disposable imageSubscription;
    private PackInfo challenge;
    private View bannerView;
    private Handler handler;
    /**
     * Guards requestRefresh so repeated calls queue only one refresh until the next result reaches
     * onPackResult, which clears it.
     */
    private boolean refreshScheduled;
    /**
     * Tracks whether bannerView is currently an adapter header, so it is added once and removed
     * only when present.
     */
    private boolean bannerAdded;
    private HeaderAndFooterRecyclerViewAdapter adapter;
    private LibraryGalleryFragment fragment;

    /**
     * Posted by resume, requestRefresh and scheduleTick; every post first removes earlier copies,
     * so at most one is pending.
     */
    private Runnable refreshTask = ChallengeBanner::refreshData;

    /**
     * The banner is enabled only for scheme 0 when the loaded A/B scheme's jigsaw value is "b".
     */
    ChallengeBanner(int scheme, CategoryEntity category, Handler handler) {
        enabled = scheme == 0
                && "b".equals(ABTestConfigManager.getInstance().loadScheme(App.getInstance()).jigsaw);
        this.handler = handler;
        this.refreshScheduled = false;
    }

    /**
     * Keeps the fragment and list for later callbacks, starts observing the current pack and
     * registers for pack changes; the adapter is kept for adding and removing the header.
     */
    void attach(RecyclerView recyclerView, LibraryGalleryFragment fragment,
                HeaderAndFooterRecyclerViewAdapter adapter) {
        if (!enabled) return;
        this.fragment = fragment;
        this.recyclerView = recyclerView;
        subscribeData();
        this.adapter = adapter;
        JigsawRepository.getInstance().addPackListener(this);
    }

    /**
     * Re-subscribes and replaces any pending refresh with one three seconds out.
     */
    void resume() {
        if (!enabled) return;

        subscribeData();
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 3000L);
    }

    /**
     * Asks for a quick refresh after 100 ms; while one is already scheduled, further calls are
     * ignored.
     */
    void requestRefresh() {
        if (!enabled) return;

        if (!this.refreshScheduled) {
            this.refreshScheduled = true;
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, 100L);
        }
    }

    /**
     * Stops the countdown and any pending refresh but leaves the subscriptions open; applyBanner
     * also calls this when a challenge ends.
     */
    void pause() {
        if (!enabled) return;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        handler.removeCallbacks(refreshTask);
    }

    private static void refreshData() {
        JigsawRepository.getInstance().refreshCurrentPack();
    }

    /**
     * Disposing first keeps a single live subscription; results arrive half a second late on the
     * main thread, where the views are touched.
     */
    private void subscribeData() {
        if (dataSubscription != null) dataSubscription.dispose();
        dataSubscription = JigsawRepository.getInstance().observeCurrentPack()
                .delay(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext((Consumer<Optional<PackInfo>>) this::onPackResult)
                .subscribe();
    }

    /**
     * Clearing refreshScheduled lets requestRefresh schedule again, and cancelling the earlier
     * image load stops a stale image from being applied after this result.
     */
    private void onPackResult(Optional<PackInfo> optional) {
        refreshScheduled = false;
        if (imageSubscription != null) imageSubscription.dispose();

        // An empty result goes straight to applyBanner; a pack is applied only after its banner
        // image has loaded.
        if (optional == Optional.EMPTY) {
            applyBanner(optional, null);
        } else {
            PackInfo info = optional.value;

            // A pack without a banner URL is dropped: nothing is applied and no further refresh is
            // queued from this path.
            if (TextUtils.isEmpty(info.getBanner())) return;

            String imageUrl = info.getBanner();

            // The image is fetched on the io scheduler through the future from submit and
            // delivered on the main thread; its disposable is kept so the next result or destroy
            // can cancel it.
            Observable.fromFuture(ImageLoader.with(fragment).load(imageUrl).submit())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Object>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            imageSubscription = d;
                        }

                        @Override
                        public void onNext(Object value) {
                            onImageLoaded((Drawable) value);
                        }

                        public void onImageLoaded(Drawable drawable) {
                            applyBanner(optional, drawable);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed load is only printed; the banner stays as it was.
                            if (e != null) e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        }

    }

    /**
     * With no pack, an existing challenge is torn down, removing the header and restoring the
     * plain grid; with a pack, the header is added once, its image replaced and the countdown
     * restarted. Every path ends by queuing another refresh a second later.
     */
    private void applyBanner(Optional<PackInfo> optional, Drawable drawable) {
        if (optional == Optional.EMPTY) {
            if (!hasChallenge()) {
                // schedule for server data
                scheduleTick();
                return;
            }
            // new status: hasChallenge -> !hasChallenge;
            // renew status and release some resources;
            pause();
            challenge = null;
            if (bannerView != null) {
                bannerImage.setAttachListener(null);
                setGridSpan(false);
                bannerImage.setImageDrawable(null);
                adapter.removeHeaderView(bannerView);
                bannerAdded = false;
            }
        } else {
            challenge = optional.value;

            ensureBannerView();

            // add to list header
            if (!bannerAdded) {
                // The attach listener logs a show event whenever the image is attached to the
                // window.
                bannerImage.setAttachListener(ChallengeBanner::logBannerShown);
                setGridSpan(true);
                adapter.addHeaderView(bannerView);
                bannerAdded = true;
            }

            // The drawable is replaced on every result, so the image stays current even when the
            // header is already present.
            bannerImage.setImageDrawable(drawable);

            // render banner, then trigger countdown
            startCountdown();
        }
        scheduleTick();
    }

    private static void logBannerShown(Boolean attached) {
        if (attached) Analytics.LibraryScreenEvents.logMotivJigShow();
    }

    /**
     * Rewrites the span lookup and the first item decoration for the header and no-header layouts.
     * With the banner, a failure footer and 7 items, positions 0 and 6 take 2 spans and the rest
     * take 1; without the banner, only the footer takes 2.
     */
    private void setGridSpan(boolean enable) {
        GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (gridLayoutManager == null) {
            return;
        }
        if (enable) {
            // because the header full span, we now need re-setup column's decoration
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (fragment.onFailure()) {
                        // add a footer view.
                        if (adapter.getItemCount() == position + 1) {
                            return 2;
                        } else if (position == 0) {
                            return 2;
                        } else {
                            return 1;
                        }
                    } else {
                        if (position == 0) {
                            return 2;
                        } else {
                            return 1;
                        }
                    }
                }
            });
            // Swapping index 0 replaces the previous gallery decoration instead of stacking a
            // second one, as long as it sits first.
            if (recyclerView.getItemDecorationCount() > 0) {
                recyclerView.removeItemDecorationAt(0);
            }
            recyclerView.addItemDecoration(new LibraryGalleryDecoration(true));
        } else {
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (fragment.onFailure()) {//add a footer
                        if (position + 1 == adapter.getItemCount()) {
                            return 2;
                        } else {
                            return 1;
                        }
                    } else {
                        return 1;
                    }
                }
            });
            if (recyclerView.getItemDecorationCount() > 0) {
                recyclerView.removeItemDecorationAt(0);
            }
            recyclerView.addItemDecoration(new LibraryGalleryDecoration(false));

        }
    }

    private void startCountdown() {
        if (countDownTimer != null) countDownTimer.cancel();
        // Start time is in seconds and duration in hours: a start of 1,000 s with a 2 h duration
        // ends at 1,000,000 + 7,200,000 = 8,200,000 ms since the epoch.
        long localEndTime = challenge.getStartTime() * 1000L + challenge.getDuration() * 60 * 60 * 1000L;
        long remainedMills = localEndTime - System.currentTimeMillis();

        // An already expired challenge gets no timer, so its label is not updated here.
        if (remainedMills <= 0) return;

        // Ticks each second with the remaining time; onFinish passes 0, which updateCountdown
        // treats as the end of the challenge.
        countDownTimer = new CountDownTimer(remainedMills, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateCountdown(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                updateCountdown(0L);
            }
        };
        countDownTimer.start();
    }

    private boolean hasChallenge() {
        return challenge != null;
    }

    private void ensureBannerView() {
        if (bannerView == null) {
            bannerView = LayoutInflater.from(fragment.getContext())
                    .inflate(R.layout.layout_challenge_view, null);
            bannerContainer = bannerView.findViewById(R.id.challenge_container);
            challengeText = bannerView.findViewById(R.id.tv_challenge);
            bannerImage = bannerView.findViewById(R.id.iv_banner);
            bannerContainer.setOnClickListener(this::onBannerClick);
        }
    }

    private void onBannerClick(View view) {
        JigsawActivity.start(fragment.getContext());
        Analytics.LibraryScreenEvents.logMotivJigClick();
    }

    /**
     * Zero hands an empty optional to applyBanner, which tears the banner down when it matches
     * Optional.EMPTY; other values update the label text.
     */
    private void updateCountdown(long millisUntilFinished) {
        if (!enabled) return;
        if (!hasChallenge()) return;
        if (millisUntilFinished == 0) {
            applyBanner(Optional.empty(), null);
        } else {
            String text = JigsawRepository.formatCountdown(millisUntilFinished);
            challengeText.setText(text);
        }
    }

    /**
     * Keeps the refresh loop going by replacing any pending refreshTask with one a second out.
     */
    private void scheduleTick() {
        if (!enabled) return;

        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 1000L);
    }

    /**
     * Releases the timer, both subscriptions, the repository listener and the image's attach
     * listener.
     */
    void destroy() {
        if (!enabled) return;
        if (countDownTimer != null) countDownTimer.cancel();
        if (dataSubscription != null) dataSubscription.dispose();
        if (imageSubscription != null) imageSubscription.dispose();
        JigsawRepository.getInstance().removePackListener(this);
        if (bannerImage != null) bannerImage.setAttachListener(null);
    }

    /**
     * A repository change restarts the subscription so the current pack is read again.
     */
    @Override
    public void onPackChanged(PackInfo info) {
        if (!enabled) return;
        subscribeData();
    }
}
