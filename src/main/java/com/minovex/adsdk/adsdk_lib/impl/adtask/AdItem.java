/*
 * Holds one slot's ad state, error code, slot tag and a link to its AdContainer. The on* callbacks
 * update state and forward to the container's matching handler, and do nothing once cancelLoad or
 * showAdImpl has unset the container. AdContainer.createItem sets the tag and container, and
 * resetItem puts the item into Requesting before each load.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask;

import android.app.Activity;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.notify.ErrorCode;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

public class AdItem {
    protected  AdContainer container = null;
    /**
     * S_OK or Expire makes the item a candidate in AdContainer.showInternal.
     */
    protected  IADTask.ADTask_State state = IADTask.ADTask_State.None;
    ErrorCode errorCode = ErrorCode.None;
    /**
     * Slot index as an Integer, set by AdContainer.createItem; destroy and the container cast it
     * without a null check.
     */
    Object tag = null;

    public String getClassName() {
        return this.getClass().getName();
    }

    public void setErrorCode(ErrorCode e) {
        errorCode = e;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
    public IADTask.ADTask_State getState() {
        return state;
    }
    /**
     * Called before each request so that results from an earlier load do not linger.
     */
    public void markRequesting() {
        this.state = IADTask.ADTask_State.Requesting;
        this.setErrorCode(ErrorCode.None);
    }
    public void markDirtyForActivity(Activity host) {
        this.state = IADTask.ADTask_State.Dirty;
    }
    public void markDirtyForGroup(ViewGroup host) {
        this.state = IADTask.ADTask_State.Dirty;
    }

    public void destroy() {
        AdLog.logMessage(getClassName() + "[" + ((Integer) getTag()).intValue() + "] "
                + "Destroy!");
    }
    /**
     * State is set before forwarding, so it is S_OK even when the container drops the callback.
     */
    public void onLoaded(String param) {
        state = IADTask.ADTask_State.S_OK;
        if (container != null) {
            container.onAdLoaded(this, param);
        }
    }
    /**
     * Records E_FAIL; the error code field is not changed here.
     */
    public void onFailed(String errorMsg, int errorCode) {
        state = IADTask.ADTask_State.E_FAIL;
        if (container != null) {
            container.onAdLoadFailed(this, errorMsg, errorCode);
        }
    }
    public void onClicked2 () {
        if (container != null) {
            AdLog.logMessage("ADContainer public void HandleOnAdClicked() {");
            container.onAdClicked(this);
        }
    }
    public void onShown() {
        if (container != null)
            container.onAdShown(this);
    }
    public void onClosed(String param) {
        if (container != null)
            container.onAdClosed(this, param);
    }
    public void onLeavingApplication(String param) {
        if (container != null) {
            container.onAdLeavingApplication(this, param);
        }
    }
    public void onRewarded2(Object event, String dataType) {
        if (container != null) {
            container.onRewarded(this, event, dataType);
        }
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setContainer(AdContainer container) {
        this.container = container;
    }

    /**
     * When true, AdContainer.doLoad calls onDetached before each request.
     */
    public boolean needsRecreate() {
        return false;
    }

    /**
     * Hook called by AdContainer before reloading an item that needs recreation, and when
     * showInternal replaces the shown slot.
     */
    public void onDetached() {}
}
