/*
 * Base for ad controllers that build and show their view on the main thread and forward ad events
 * to an ExtendedAdEventListener. initView posts buildView and stores its result. show later posts
 * displayView with that view, which does nothing while the view is null unless allowsEmptyView is
 * overridden. Each notify method posts the matching listener callback to the main thread. release
 * detaches the view once, and a later initView clears the released flag so the controller can be
 * reused.
 */
package com.minovex.adsdk.adsdk_lib.impl.view;

import android.content.Context;
import android.view.View;

import com.minovex.adsdk.adsdk_lib.impl.util.MainThreadPoster;

public abstract class BaseAdController {
    private boolean pending;
    /**
     * Keeps detachView to one call per built view; initView resets it.
     */
    private boolean released;

    protected Context context;
    private View view;
    protected ExtendedAdEventListener listener;


    public BaseAdController(Context context) {
        this.context = context;
    }

    /**
     * Unlike initView and show, this is not posted, so it runs on the caller's thread.
     */
    public void release() {
        if (!released) {
            released = true;

            if (view != null) {
                detachView(view);
            }

            view = null;
        }
    }

    public void initView(final View container, final String zoneId) {
        MainThreadPoster.postToMainThread(new MainThreadPoster.Callback2() {
            @Override
            public void onHandler() {
                // buildView may return null; show then skips display unless allowsEmptyView
                // returns true.
                view = buildView(context, container, zoneId);
                pending = false;
                released = false;
            }
        });
    }

    // SDK加载后交付的广告视图, 子类自行持有
    protected void initAdViews(View view) {
    }

    public void setListener(ExtendedAdEventListener listener) {
        this.listener = listener;
    }

    public void show() {
        MainThreadPoster.postToMainThread(new MainThreadPoster.Callback2() {
            @Override
            public void onHandler() {
                if (view != null || allowsEmptyView()) {
                    displayView(view);
                }
            }
        });
    }

    // 事件通知
    protected void notifyLoaded() {
        // No onLoaded is sent while the current view is visible on screen, so a reload of a
        // visible ad stays silent.
        if (view!=null && view.isShown()) {
            return;
        }

        MainThreadPoster.postToMainThread(new MainThreadPoster.Callback2() {
            @Override
            public void onHandler() {
                if (listener != null) {
                    listener.onLoaded();
                }
            }
        });
    }
    protected void notifyError(final String error, final int errorCode) {
        // Returns early without a listener. The posted code checks again because setListener can
        // replace or clear the listener before the post runs.
        if (listener==null) {
            return;
        }
        MainThreadPoster.postToMainThread(new MainThreadPoster.Callback2() {
            @Override
            public void onHandler() {
                if (listener != null) {
                    listener.onError(error, errorCode);
                }
            }
        });
    }
    protected void notifyClicked() {
        if (listener==null) {
            return;
        }
        MainThreadPoster.postToMainThread(new MainThreadPoster.Callback2() {
            @Override
            public void onHandler() {
                if (listener != null) {
                    listener.onClicked();
                }
            }
        });
    }

    protected void notifyImpression() {
        if (listener==null) {
            return;
        }
        MainThreadPoster.postToMainThread(new MainThreadPoster.Callback2() {
            @Override
            public void onHandler() {
                if (listener != null) {
                    listener.onImpression();
                }
            }
        });
    }

    protected void notifyClosed() {
        if (listener==null) {
            return;
        }
        MainThreadPoster.postToMainThread(new MainThreadPoster.Callback2() {
            @Override
            public void onHandler() {
                if (listener != null) {
                    listener.onClosed();
                }
            }
        });
    }

    protected void notifyReward() {
        if (listener==null) {
            return;
        }
        MainThreadPoster.postToMainThread(new MainThreadPoster.Callback2() {
            @Override
            public void onHandler() {
                if (listener != null) {
                    // Rewards can be reported here because the listener type is
                    // ExtendedAdEventListener, which adds onReward.
                    listener.onReward();
                }
            }
        });
    }

    protected void notifyExpanded() {
        if (listener==null) {
            return;
        }
        MainThreadPoster.postToMainThread(new MainThreadPoster.Callback2() {
            @Override
            public void onHandler() {
                if (listener != null) {
                    listener.onExpanded();
                }
            }
        });
    }

    /**
     * Subclasses return true so that show calls displayView even with a null view.
     */
    protected boolean allowsEmptyView() {
        return false;
    }
    protected abstract View buildView(Context context, View container, String zoneId);
    protected abstract void displayView(View view);
    protected abstract void detachView(View view);
}
