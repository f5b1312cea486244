/*
 * Shows the news list as one page of the main screen, loading only while this page is primary and
 * its view exists. onStateChanged and onViewCreated can each start loadNews, which keeps at most
 * one running NewsLoadTask. Its result comes back on the main thread to onNewsLoaded. That method
 * replaces the adapter items only when the returned key differs from lastKey, then saves the key
 * through NewDataChecker. An empty or failed result clears the list and shows a retry view, which
 * is built lazily; retry hides it and loads again. onDestroyView resets the flags tied to the
 * view, and onDestroy cancels the task.
 */
package com.minovex.business.news;

import android.annotation.SuppressLint;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.coloringgame.artdesgin.R;
import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.analytics.Analytics;
import com.minovex.business.main.MainActivity;
import com.minovex.business.main.NewDataChecker;
import com.minovex.common.adapter.GridDecoration;
import com.minovex.common.base.BaseFragment;
import com.minovex.common.base.StateListener;
import com.minovex.common.util.FacebookShare;
import com.minovex.databinding.TitleRecyclerBinding;
import com.minovex.library.base.StringUtils;

import java.util.List;

public class NewsFragment extends BaseFragment implements StateListener {

    private static final String TAG = "NewsFragment";
    /**
     * 是否处于主页面，由{@link #onStateChanged(boolean)}更新
     */
    private boolean isPrimary;
    /* view */
    private TitleRecyclerBinding binding;
    /**
     * Built on first use by showErrorView and dropped in onDestroyView, so each view gets its own.
     */
    private View errorView;
    private LinearLayoutManager layoutManager;

    /**
     * Replaced with a new, empty adapter in each onViewCreated.
     */
    private NewsAdapter adapter;
    /* load news */
    private NewsLoadTask loadTask;

    /**
     * Time in ms of the last click openNews accepted, used to drop clicks less than 1000 ms apart.
     */
    private long lastClickTime;

    /**
     * 是否已发起过加载
     * 界面创建后若该标志为false且处于主页面，会调用{@link #loadNews()}
     *
     * @see #isViewCreated
     * @see #onStateChanged(boolean)
     */
    private boolean isLoadPending;

    /**
     * True from the end of onViewCreated until onDestroyView; onStateChanged only loads while it
     * is true.
     */
    private boolean isViewCreated;

    /**
     * Key of the data now in the adapter. Null means nothing has been loaded or the last load was
     * empty, so the next non-empty result is always applied.
     */
    private String lastKey;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStateChanged(boolean primary) {
        Logger.info(TAG, "onSetPrimary " + primary);
        isPrimary = primary;
        // isPrimary is already stored above, so even on this early return onViewCreated can still
        // act on it later.
        if (isDetached() || isHidden() || isRemoving()) {
            return;
        }

        // 处理页面UI逻辑
        if (isViewCreated && binding != null && binding.rootContainer != null) {
            // The list is hidden while another page is primary.
            binding.recyclerView.setVisibility(primary ? View.VISIBLE : View.GONE);
        }

        // 记录用户到达该页面
        if (primary) {
            Analytics.NewsScreenEvents.logShow();
            //清除红点
            ((MainActivity) getActivity()).showDot(2, false);
        }

        // Every switch to primary with a view reloads; loadNews itself drops the call while a task
        // is still running.
        if (primary && isViewCreated) {
            isLoadPending = true;
            loadNews();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // attachToParent is false because the fragment manager adds the returned root itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.layout_news, container, false);
        return binding.getRoot();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        updateTitle();

        // Clicks from either the card or its button end in openNews.
        adapter = new NewsAdapter(getContext()) {
            @Override
            protected void onItemClicked(int position, NewsBean item) {
                openNews(position, item);
            }
        };
        int dp5 = App.getInstance().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.s19);
        layoutManager = new LinearLayoutManager(getContext());
        binding.recyclerView.addItemDecoration(new GridDecoration(getContext(), 1, true, dp5, dp5));
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setItemAnimator(new DefaultItemAnimator());
        binding.recyclerView.setAdapter(adapter);

        isViewCreated = true;
        // Handles a primary state that arrived before the view existed, which onStateChanged could
        // not load. isLoadPending is cleared in onDestroyView, so a recreated view loads here too.
        if (!isLoadPending && isPrimary) {
            isLoadPending = true;
            loadNews();
        }
    }

    private void updateTitle() {
        // For any language flag other than "en", the title gets another text and a transparent
        // background; for "en" the layout's defaults stay.
        if(!getResources().getString(R.string.pbn_language_flag).equals("en")){
            binding.tvTitle.setText(R.string.pbn_title_new);
            binding.tvTitle.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewCreated = false;
        // The next view gets a new, empty adapter, so it must load and fill it again.
        isLoadPending = false;
        // Without this, a load that returns the same key as before would skip the fill and leave
        // the new adapter empty.
        lastKey = null;
        // The old error view was attached to the destroyed layout, so the next showErrorView
        // builds a new one.
        errorView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //cancel
        if (loadTask != null) {
            // Once the task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, so
            // onNewsLoaded never runs on a destroyed fragment.
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    private void openNews(int position, NewsBean item) {
        long current = System.currentTimeMillis();
        // Example: clicks at 5000 and 5600 ms, 600 < 1000, so the second is ignored. lastClickTime
        // stays 5000, so a click at 6100 passes.
        if (current - lastClickTime < 1000) {
            return;
        }
        lastClickTime = current;

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        Analytics.NewsScreenEvents.logNewsClick(item.getId());
        // Both the app link and the web link are passed; FacebookShare picks which to open.
        FacebookShare.openFacebook(activity, item.getAppLink(), item.getWebLink());
    }

    private void loadNews() {
        if (loadTask != null) {
            // A running task will still deliver to onNewsLoaded, so a second request is dropped
            // rather than queued.
            if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                return;
            } else {
                //PENDING或FINISHED，丢弃旧任务
                loadTask = null;
            }
        }

        // The spinner replaces the list only when there is nothing to show; with data on screen,
        // the reload is silent.
        showLoading(isListEmpty());
        // onNewsLoaded is called from onPostExecute, so it runs on the main thread.
        loadTask = new NewsLoadTask("", (list, key) -> onNewsLoaded(list, key));
        // THREAD_POOL_EXECUTOR lets this run in parallel instead of waiting behind other
        // AsyncTasks in the default serial queue.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private boolean isListEmpty() {
        return adapter == null || adapter.getItemCount() == 0;
    }

    /**
     * 加载完成回调，key变化时才替换列表数据
     */
    private void onNewsLoaded(List<NewsBean> result, String key) {
        showLoading(false);
        // A null result and an empty one are handled the same way. lastKey is reset so that any
        // later non-empty result gets applied.
        if (result == null || result.size() == 0) {
            adapter.getItems().clear();
            showErrorView(true);

            lastKey = null;
        } else {
            // Example: with lastKey "a", a result keyed "a" keeps the current list, and one keyed
            // "b" replaces it and sets lastKey to "b". A null key with lastKey "a" also replaces
            // the list and sets lastKey to null.
            if (lastKey == null || !lastKey.equals(key)) {
                List<NewsBean> list = adapter.getItems();
                list.clear();
                list.addAll(result);

                //只有更新到新数据才记录key
                lastKey = key;
            }
            showErrorView(false);
        }

        // The key is saved even when the list was not replaced or the result was empty; a null or
        // empty key is never saved.
        if (!StringUtils.isEmpty(key)) {
            NewDataChecker.saveEtag(key);
        }
    }

    private void showErrorView(boolean show) {
        // A load can finish after the fragment has left its activity; the view work below needs an
        // activity.
        if (isDetached() || getActivity() == null) {
            return;
        }

        if (show) {
            // The wrapper is a full-size FrameLayout with the retry layout centered in it, built
            // once per view and reused.
            if (errorView == null) {
                FrameLayout errorLayout = new FrameLayout(getActivity());
                errorLayout.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ));
                // rootContainer is passed only so the inflated layout gets proper layout params;
                // false keeps it unattached.
                View innerView = LayoutInflater.from(getContext()).inflate(R.layout.view_try_again, binding.rootContainer, false);

                FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                childParams.gravity = Gravity.CENTER;
                errorLayout.addView(innerView, childParams);

                errorView = errorLayout;
            }

            // A null parent means not yet attached. The typeface and click listener are applied on
            // each attach, before the view is added.
            if (errorView.getParent() == null && binding.rootContainer != null) {
                applyTypeface((TextView) errorView.findViewById(R.id.tv_retry_tips));
                errorView.findViewById(R.id.btn_try_again).setOnClickListener(this::onRetryClicked);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                binding.rootContainer.addView(errorView, params);
            }

            // The list is hidden so the retry view stands alone.
            if (binding.recyclerView != null) {
                binding.recyclerView.setVisibility(View.GONE);
            }
        } else {
            if (errorView != null && errorView.getParent() != null && binding.rootContainer != null) {
                binding.rootContainer.removeView(errorView);
            }

            if (binding.recyclerView != null) {
                binding.recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onRetryClicked(View view) {
        retryLoad();
    }

    private void retryLoad() {
        // The error view is hidden first. The error path cleared the list, so loadNews then shows
        // the full-screen spinner.
        showErrorView(false);
        loadNews();
    }

    /**
     * The progress bar and the list are always toggled opposite to each other.
     */
    private void showLoading(boolean visible) {
        if (visible) {
            binding.progressBar.setVisibility(View.VISIBLE);
            binding.recyclerView.setVisibility(View.GONE);
        } else {
            binding.progressBar.setVisibility(View.GONE);
            binding.recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
