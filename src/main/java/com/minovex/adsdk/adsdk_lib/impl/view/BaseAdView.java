/*
 * Hosts an ad view either inside a container ViewGroup or, when no container is found, in a
 * PopupWindow anchored to the bottom of the activity window. loadAd posts view creation to the
 * main thread, where buildView runs and the result goes through addToContainer; SDK code can
 * instead hand over a ready view through initAdViews. show picks the host, attaches the view and
 * calls onShow. hide removes the view from whichever host is in use and calls onHide. destroy does
 * the same once and then lets the subclass release the view. Events go to an AdEventListener on
 * the main thread.
 */
package com.minovex.adsdk.adsdk_lib.impl.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.minovex.adsdk.adsdk_lib.AdResourceIds;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.util.MainThreadPoster;

public abstract class  BaseAdView {
    /**
     * True from a show that found a view until the next hide; while set, onLoaded is not reported.
     */
    private boolean active;
    /**
     * Set by destroy; show does nothing while it is set, and loadAd clears it.
     */
    private boolean released;

    private Context context;
    private int mode = 1;
    /**
     * May be null; setupPopup then falls back to an anonymous AdSize2 with the default size, whose
     * height sets the popup height.
     */
    private AdSize2 sizeConfig;
    private AdEventListener listener;

    protected View adView;

    private PopupWindow popupWindow;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private android.view.View.OnLayoutChangeListener layoutChangeListener;
    /**
     * Host chosen by show; null sends show down the popup path. removeFromWindow hides the
     * container and clears this field.
     */
    private ViewGroup container;

    public BaseAdView(Context context, AdSize2 size) {
        this.context = context;
        this.sizeConfig = size;
    }

    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }

    /**
     * released is cleared only after createView has run, inside the same posted task.
     */
    public void loadAd(final String zoneId) {
        MainThreadPoster.postToMainThread(new MainThreadPoster.Callback2() {
            @Override
            public void onHandler() {
                createView(zoneId, sizeConfig);
                released = false;
            }
        });
    }

    /**
     * A null view is logged unless allowsEmptyView returns true, but attachView still runs, so
     * addToContainer receives null in that case.
     */
    private void createView(String zoneId, AdSize2 sizeConfig) {
        adView = buildView(context, zoneId, sizeConfig);
        if (adView == null) {
            if (!allowsEmptyView()) {
                AdLog.logMessage("create adView Error!");
            }
        }

        attachView();
    }

    protected void attachView() {
        addToContainer(adView);
    }

    // 采用SDK加载后交付的广告视图
    protected void initAdViews(View view) {
        // Goes through the same attach step as createView, so addToContainer sees this view too.
        adView = view;
        attachView();
    }


    // 事件通知
    protected void notifyLoaded() {
        // Skipped while active, so a reload of an ad already on screen does not report onLoaded
        // again.
        if (!active) {
            MainThreadPoster.postToMainThread(new MainThreadPoster.Callback2() {
                @Override
                public void onHandler() {
                    if (listener != null) {
                        listener.onLoaded();
                    }
                }
            });
        }
    }
    protected void notifyError(final String error, final int errorCode) {
        // The listener is checked again inside the post because setListener can change it before
        // the posted task runs.
        if (listener != null) {
            MainThreadPoster.postToMainThread(new MainThreadPoster.Callback2() {
                @Override
                public void onHandler() {
                    if (listener != null) {
                        listener.onError(error, errorCode);
                    }
                }
            });
        }
    }
    protected void notifyClicked() {
        if (listener != null) {
            MainThreadPoster.postToMainThread(new MainThreadPoster.Callback2() {
                @Override
                public void onHandler() {
                    if (listener != null) {
                        listener.onClicked();
                    }
                }
            });
        }
    }

    protected void notifyClosed() {
        if (listener != null) {
            MainThreadPoster.postToMainThread(new MainThreadPoster.Callback2() {
                @Override
                public void onHandler() {
                    if (listener != null) {
                        listener.onClosed();
                    }
                }
            });
        }
    }

    protected void notifyExpanded() {
        if (listener != null) {
            MainThreadPoster.postToMainThread(new MainThreadPoster.Callback2() {
                @Override
                public void onHandler() {
                    if (listener != null) {
                        listener.onExpanded();
                    }
                }
            });
        }
    }

    /**
     * Builds the popup only once; later calls keep the existing window until removeFromWindow
     * nulls it. The window is full width, and its height comes from sizeConfig: for example, 50 dp
     * at density 2.0 gives 100 px.
     */
    private void setupPopup(final Activity activity) {
        if (sizeConfig==null) {
            sizeConfig = new AdSize2(activity) {
                @Override
                public Object createAd() {
                    return null;
                }
            };
        }

        if (popupWindow==null) {
            this.layoutChangeListener = new View.OnLayoutChangeListener() {
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft
                        , int oldTop, int oldRight, int oldBottom) {
                    if (active) {
                        reshowPopup(activity);
                    }
                }
            };

            this.globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    System.out.println("[dxy]mViewTreeLayoutChangeListener.................");
                }
            };

            int height = sizeConfig.getHeight();
            popupWindow = new PopupWindow(adView, ViewGroup.LayoutParams.MATCH_PARENT, height);

            // 全屏需要设置 flag，让 PopupWindow 和 Activity 看上去一样
            int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
            popupWindow.getContentView().setSystemUiVisibility(flags);
            // Applied through reflection in PopupWindowCompat, which logs and carries on if the
            // call fails.
            PopupWindowCompat.setWindowLayoutType(popupWindow, WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
        }
    }

    /**
     * A destroyed activity is skipped before showAtLocation is reached. Any other failure is
     * printed and swallowed.
     */
    private void showPopup(Activity activity) {
        try {
            if (activity.isDestroyed()) {
                return;
            }

            View decorView = activity.getWindow().getDecorView();
            View rootView = decorView.getRootView();
            popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Re-displays the current view without changing its host; a null view is skipped unless
     * allowsEmptyView returns true.
     */
    public void refresh() {
        MainThreadPoster.postToMainThread(new MainThreadPoster.Callback2() {
            @Override
            public void onHandler() {
                if (adView != null || allowsEmptyView()) {
                    displayView(adView);
                }
            }
        });
    }

    /**
     * With an activity, the container is looked up by the adBanner id in its layout and the
     * container argument is ignored. If that lookup finds nothing, the popup path is used.
     */
    public void show(final Activity activity, ViewGroup container) {
        if (container == null && activity == null) {
            return;
        }

        if (activity != null) {
            this.container = (ViewGroup) activity.findViewById(AdResourceIds.Id.adBanner);
        } else {
            this.container = container;
        }

        MainThreadPoster.postToMainThread(new MainThreadPoster.Callback2() {
            @Override
            public void onHandler() {
                // A destroy that lands before this post runs cancels the show.
                if (released) {
                    return;
                }

                // Without a view, nothing is shown and active keeps its previous value.
                if (adView != null ) {
                    active = true;

                    if (BaseAdView.this.container==null) {
                        if (activity == null || activity.isDestroyed()) {
                            return;
                        }
                        setupPopup(activity);

                        adView.setVisibility(View.VISIBLE);
                        popupWindow.setTouchable(true);
                        // 此处没必要重新调用 showPopup，使用 update 更新数据即可
                        popupWindow.update();
                        // update only refreshes a window that is already on screen; the first show
                        // still needs showAtLocation.
                        if (!popupWindow.isShowing()) {
                            showPopup(activity);
                        }
                    } else {
                        // The view is pulled out of any earlier parent, since addView rejects a
                        // child that already has a parent.
                        BaseAdView.this.container.removeAllViews();
                        if (adView.getParent() != null) {
                            ((ViewGroup) adView.getParent()).removeView(adView);
                        }

                        BaseAdView.this.container.setVisibility(View.VISIBLE);
                        adView.setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams params = BaseAdView.this.container.getLayoutParams();
                        // Only MATCH_PARENT is replaced, so the container shrinks to the ad
                        // instead of filling its parent; fixed heights are kept.
                        if (params.height==ViewGroup.LayoutParams.MATCH_PARENT) {
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }
                        BaseAdView.this.container.setLayoutParams(params);
                        BaseAdView.this.container.addView(adView);
                    }

                    onShow(adView);
                }
            }
        });
    }

    /**
     * Because the popup and container references are dropped, the next show builds a new popup or
     * looks the container up again.
     */
    public void hide() {
        MainThreadPoster.postToMainThread(new MainThreadPoster.Callback2() {
            @Override
            public void onHandler() {
                active = false;

                removeFromWindow();

                if (adView != null) {
                    onHide(adView);
                }
            }
        });
    }

    private void removeFromWindow() {
        // Exceptions are caught and printed, so a failure part way through skips the remaining
        // steps without reaching the caller.
        try {
            if (adView != null) {
                adView.setVisibility(View.GONE);
            }

            if (popupWindow != null) {
                ViewParent parent = adView.getParent();
                // The content view is taken out of the popup's parent before dismissing, so a
                // later container or popup can add it again.
                if (parent!=null && parent instanceof ViewGroup) {
                    ((ViewGroup)parent).removeView(adView);
                }
                popupWindow.setTouchable(false);
                popupWindow.dismiss();
                popupWindow = null;
            }

            if (container != null) {
                container.setVisibility(View.GONE);
                container = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the caller's thread, and only once until loadAd clears released. removeFromWindow
     * and releaseView run only when a view exists.
     */
    public void destroy() {
        if (!released) {
            released = true;

            if (adView != null) {
                removeFromWindow();
                releaseView(adView);
            }

            adView = null;
        }
    }

    /**
     * Forwards activity pause and resume to onHide or onShow without touching the host or active.
     */
    public void updateVisibility(Activity activity, boolean paused) {
        if (adView != null) {
            if (paused) {
                onHide(adView);
            } else {
                onShow(adView);
            }
        }
    }

    /**
     * Acts only on a popup that is already showing, placing it again at the bottom of the
     * activity's root view.
     */
    private void reshowPopup(Activity activity) {
        try {
            if (popupWindow != null) {
                if (popupWindow.isShowing()) {
                    View decorView = activity.getWindow().getDecorView();
                    View rootView = decorView.getRootView();
                    popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclasses return true to let refresh call displayView without a view and to suppress the
     * error log when buildView returns null.
     */
    protected boolean allowsEmptyView() {
        return false;
    }
    protected abstract View buildView(Context context, String zoneId, AdSize2 config);
    protected abstract void addToContainer(View adView);
    protected abstract void displayView(View adView);
    protected abstract void onShow(View adView);
    protected abstract void onHide(View adView);
    protected abstract void releaseView(View adView);
}
