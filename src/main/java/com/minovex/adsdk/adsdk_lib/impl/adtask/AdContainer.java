/*
 * Manages a fixed number of ad item slots for one ad task. Each load takes a free slot, or reuses
 * the current one on retry, sets that slot's bit in shownMask and tells the item to request. Items
 * report back through the onAd* handlers, which ignore load results from slots whose bit is
 * already clear and pass the rest to the base task and to analytics events. Showing picks a loaded
 * slot, or else an expired one, frees the slot shown before it and gives the chosen item the
 * activity or view group. currentIndex tracks the slot being loaded and showIndex the slot being
 * shown, each -1 when unset.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.ABTestManager;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.error.ErrorTextParser;
import com.minovex.adsdk.adsdk_lib.impl.util.BooleanHolder;
import com.minovex.adsdk.adsdk_lib.notify.ADConfigUtils;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.minovex.adsdk.adsdk_lib.notify.ErrorCode;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

public abstract class AdContainer extends BaseADTask {
    /**
     * Number of item slots. shownMask uses one bit per slot, so this must stay below 32, and it
     * must not change once items is allocated because the loops index items up to slotCount.
     */
    public int slotCount = 2;

    /**
     * Allocated lazily by acquireItem with slotCount entries, and set back to null by loadAdImpl
     * so the next load reallocates it.
     */
    AdItem[] items = null;

    // 每一位表示对应index的item正在使用
    int shownMask = 0;
    /**
     * Slot last picked by showInternal, or -1 if none.
     */
    int showIndex = -1;
    /**
     * Slot used by the load in progress; getCurrentItem, onFail and cancelLoad act on it.
     */
    int currentIndex = -1;

    /**
     * Retries done since the last fresh load: doRequest resets it to 0 on a fresh load and adds
     * one for each retry.
     */
    int retryCount2 = 0;

    public AdContainer(AdGroup owner, ADPlatform platform, String id) {
        super(owner, platform, id);
    }

    protected abstract AdItem newItem();

    /**
     * Subclasses return true to destroy an existing item and create a new one in the same slot on
     * each load; see doLoad.
     */
    protected boolean needRecreate() {
        return false;
    }

    /**
     * Called last in doLoad: puts the item into Requesting with a cleared error code before
     * notifying the base task.
     */
    void resetItem(AdItem item) {
        item.markRequesting();
        super.notifyRemoved();
    }

    @Override
    protected boolean checkFailInfo(FailInfo info)  {
        String check = LOG_INDENT + getTaskKey();
        AdLog.logMessage(check + " 已经重试次数: " + retryCount2 + "/" + super.getRetryCount());

        if (retryCount2 >= super.getRetryCount()) {
            AdLog.logMessage(check + " 超出重试次数, 终止重试!");
            return false;
        }

        AdItem item = getCurrentItem();
        if (item == null) {
            AdLog.logMessage(check + " 未知错误, 终止重试!");
            return  false;
        }


        ErrorCode error = item.getErrorCode();
        if (error == ErrorCode.NotFill && isStopWhenNoFill()) {
            AdLog.logMessage(check + " 由于" + ErrorTextParser.errorCodeMessage(error) + ", 终止重试!");
            return false;
        }

        if (error == ErrorCode.TimerOutNotRetry) {
            AdLog.logMessage(check + " 由于" + ErrorTextParser.errorCodeMessage(error) + ", 终止重试!");
            return false;
        }

        if (error == ErrorCode.HaltError) {
            AdLog.logMessage(check + " 由于" + ErrorTextParser.errorCodeMessage(error) + ", 终止重试!");
            return false;
        }

        return true;
    }
    @Override
    protected void onFail(ErrorCode error) {
        AdItem item = getCurrentItem();
        if (item != null) {
            item.setErrorCode(error);
        }
    }
    @Override
    public ErrorCode getErrorCode() {
        AdItem item = getCurrentItem();
        if (item != null) {
            return item.getErrorCode();
        }
        return ErrorCode.None;
    }

    /**
     * Returns the lowest slot whose bit is clear, creating its item if the slot is empty and then
     * setting bNew.value to true. With slotCount 2, maxShownMask is 3, so a mask of 3 means both
     * slots are busy and null is returned; with a mask of 1, slot 1 is returned. It also returns
     * null if newItem gives null.
     */
    AdItem acquireItem(BooleanHolder bNew) {
        if (items == null) {
            items = new AdItem[slotCount];
        }

        int maxShownMask = (1 << slotCount) - 1;
        if (shownMask == maxShownMask)
            return null;

        for (int i = 0; i < slotCount; i++) {
            if (!isIndexShown(i)) {
                if (items[i] == null) {
                    bNew.value = true;
                    createItem(i);
                }
                return items[i];
            }
        }
        return null;
    }

    protected AdItem getCurrentItem() {
        // Assumes items is allocated whenever currentIndex is set.
        return (currentIndex == -1)? null : items[currentIndex];
    }

    void doRequest(boolean isRetry) {
        if (isRetry) {
            ++retryCount2;
        } else {
            retryCount2 = 0;
        }
    }

    /**
     * Builds an item through newItem, tags it with slot index i as an Integer (later casts rely on
     * this) and links it back to this container. It returns null for an out-of-range index or when
     * newItem gives null, leaving the slot unchanged.
     */
    private AdItem createItem(int i) {
        if (i >= slotCount)
            return null;

        AdItem item = newItem();
        if (item == null)
            return null;

        item.setTag(i);
        item.setContainer(this);
        items[i] = item;

        return item;
    }

    @Override
    protected boolean doLoad(boolean isRetry) {
        // Retry bookkeeping comes first, then the error left on the previous current item is
        // cleared, before a slot is chosen.
        doRequest(isRetry);
        onFail(ErrorCode.None);

        AdItem item = null;
        BooleanHolder bNew = new BooleanHolder();
        // A fresh load always takes a free slot; a retry keeps the slot of the failed load and
        // acquires one only if none is current.
        if (!isRetry) {
            item = acquireItem(bNew);
        } else {
            item = getCurrentItem();
            if (item == null) {
                item = acquireItem(bNew);
            }
        }

        // index stays -1 when no item could be had, and the null check below turns that into a
        // failure.
        int index = -1;
        if (item != null) {
            index = (Integer) item.getTag();
        }

        // 需要重建实例时，销毁当前实例并在同一index上重新创建
        if (index >= 0 && !bNew.value && needRecreate()) {
            // A reused item whose slot bit is still set cannot be replaced, so the load fails
            // instead.
            if (isIndexShown(index)) {
                failWithCode("Need recreate instance but only used view found!", 0);
                return false;
            }
            AdLog.logMessage(LOG_INDENT + itemLogName(item) + " Need recreate instance");
            item.destroy();
            item = createItem(index);
        }

        if (item == null) {
            currentIndex = -1;
            fail("no avaiable view found!");
            return false;
        }

        // The slot is marked busy before the request, so its callbacks are accepted and
        // acquireItem skips it.
        setShownFlag(index, true);
        currentIndex = index;
        // Items that need recreation get onDetached before each request.
        if (item.needsRecreate()) {
            item.onDetached();
        }
        // applyMockResult sets mockHolder.value when a mock result applies; its return value is
        // then the load result, and on false the slot is freed and the load fails.
        BooleanHolder mockHolder = new BooleanHolder();
        boolean bRet = applyMockResult(mockHolder);
        if (mockHolder.value) {
            if (!bRet) {
                setItemShown(item, false);
                fail("test imate result return false");
            }
            return bRet;
        }
        // Request event, sent only when events are enabled.
        if (AdSdkManager.shouldSendEvent()) {
            String GetADPlatformString = ADConfigUtils.GetADPlatformString(platform);
            Bundle b = new Bundle();
            b.putString("placement", host.getSetId());
            b.putString("platform", GetADPlatformString);
            b.putString("unit_priority", "" + priority);
            b.putString("configName", ABTestManager.getConfigName());
            b.putString("config_version", String.valueOf(ABTestManager.getConfigVersion()));
            AdSdkManager.sendEvent("adsdk_req", b);
        }
        resetItem(item);
        return true;
    }

    @Override
    protected void setState(IADTask.ADTask_State state) {
        super.setState(state);
        if (state == IADTask.ADTask_State.None) {
            shownMask = 0;
        }
    }

    private void setItemShown(AdItem item, boolean bShown) {
        if (item == null)
            return;
        int index = (Integer) item.getTag();
        setShownFlag(index, bShown);
    }

    /**
     * Sets or clears bit index of shownMask. For example, with index 1, a mask of 1 becomes 3 when
     * set, and a mask of 3 becomes 1 when cleared.
     */
    protected void setShownFlag(int index, boolean bShown) {
        if (bShown) {
            shownMask |= (1 << index);
        } else {
            shownMask &= ~(1 << index);
        }
    }

    private boolean isItemShown(AdItem item) {
        if (item == null)
            return false;

        return isIndexShown((Integer) item.getTag());
    }

    private boolean isIndexShown(int index) {
        return  ((1 << index) & shownMask) != 0;
    }

    /**
     * Log label made of the class name followed by the slot index in brackets; the tag must be the
     * Integer set by createItem.
     */
    private String itemLogName(AdItem item) {
        return item.getClassName() + "[" + ((Integer) item.getTag()).intValue() + "]";
    }

    @Override
    protected void onRequestTimeout() {
        AdItem item = getCurrentItem();
        onFail(ErrorCode.TimerOutNotRetry);
        if (item == null) {
            return;
        }
        setItemShown(item, false);
        super.fail("MonitorTimeout");
    }

    /**
     * Loaded callbacks from items whose slot bit is clear, such as after a timeout or a failure,
     * are only logged.
     */
    public void onAdLoaded(AdItem sender, String param) {
        boolean bShown = isItemShown(sender);
        AdLog.logMessage(LOG_INDENT + GetID() + ": " +
                itemLogName(sender) + " HandleOnAdLoaded" + (bShown? "" : "(无效的回调)"));
        if (!isItemShown(sender))
            return;

        super.onLoaded();
        if (AdSdkManager.shouldSendEvent()) {
            String GetADPlatformString = ADConfigUtils.GetADPlatformString(platform);
            Bundle b = new Bundle();
            b.putString("placement", host.getSetId());
            b.putString("platform", GetADPlatformString);
            b.putString("unit_priority", "" + priority);
            b.putString("fill_status", "success");
            b.putString("configName", ABTestManager.getConfigName());
            b.putString("config_version", String.valueOf(ABTestManager.getConfigVersion()));
            AdSdkManager.sendEvent("adsdk_fill", b);
        }
    }
    public void onAdLoadFailed(AdItem sender, String errorMsg, int errorCode) {
        boolean bShown = isItemShown(sender);
        AdLog.logMessage(LOG_INDENT + itemLogName(sender) + " HandleOnAdLoadFailed : "
                + errorMsg + (bShown? "" : "(无效的回调)"));
        // Same guard as onAdLoaded. The bit is cleared before the failure is reported, so the slot
        // can be acquired again.
        if (!isItemShown(sender))
            return;

        setShownFlag((Integer) sender.getTag(), false);
        super.failWithCode(errorMsg, errorCode);

        if (AdSdkManager.shouldSendEvent()) {
            String GetADPlatformString = ADConfigUtils.GetADPlatformString(platform);
            Bundle b = new Bundle();

            // fill_status is no_fill for NotFill, and otherwise error_, the code, an underscore
            // and the message, capped at 100 characters; code 3 with message timeout gives
            // error_3_timeout.
            if (sender.errorCode == ErrorCode.NotFill) {
                b.putString("fill_status", "no_fill");
            } else {
                String status = new StringBuilder().append("error_").append(errorCode).append("_").append(errorMsg).toString();
                if (status.length() >= 100) {
                    status = status.substring(0, 100);
                }
                b.putString("fill_status", status);
            }

            b.putString("placement", host.getSetId());
            b.putString("platform", GetADPlatformString);
            b.putString("unit_priority", "" + priority);
            b.putString("configName", ABTestManager.getConfigName());
            b.putString("config_version", String.valueOf(ABTestManager.getConfigVersion()));
            AdSdkManager.sendEvent("adsdk_fill", b);
        }
    }


    /**
     * Unlike the other handlers, the click event is sent without checking shouldSendEvent, and
     * callbacks from items with a clear bit still go through.
     */
    public void onAdClicked(AdItem sender) {
        boolean bShown = isItemShown(sender);
        AdLog.logMessage(LOG_INDENT + itemLogName(sender) + " HandleOnAdClicked" + (bShown? "" : "(无效的回调)"));
        super.notifyLoaded();
        String GetADPlatformString = ADConfigUtils.GetADPlatformString(platform);
        Bundle b = new Bundle();
        b.putString("placement", host.getSetId());
        b.putString("platform", GetADPlatformString);
        b.putString("unit_priority", "" + priority);
        b.putString("configName", ABTestManager.getConfigName());
        b.putString("config_version", String.valueOf(ABTestManager.getConfigVersion()));
        AdSdkManager.sendEvent("adsdk_click", b);
    }

    public void onAdShown(AdItem sender) {
        // Not dropped when the slot bit is clear; the bit only changes the log line.
        boolean bShown = isItemShown(sender);
        AdLog.logMessage(LOG_INDENT + itemLogName(sender) + " HandleOnAdShow" + (bShown? "" : "(无效的回调)"));
        super.notifyFailed();
        if (AdSdkManager.shouldSendEvent()) {
            String GetADPlatformString = ADConfigUtils.GetADPlatformString(platform);
            Bundle b = new Bundle();
            b.putString("placement", host.getSetId());
            b.putString("platform", GetADPlatformString);
            b.putString("unit_priority", "" + priority);
            b.putString("configName", ABTestManager.getConfigName());
            b.putString("config_version", String.valueOf(ABTestManager.getConfigVersion()));
            AdSdkManager.sendEvent("adsdk_show", b);
        }
    }
    /**
     * The slot bit is cleared either way. A close from an item whose bit was already clear only
     * destroys that item and does not notify the base task.
     */
    public void onAdClosed(AdItem sender, String param) {
        boolean bShown = isItemShown(sender);
        AdLog.logMessage(LOG_INDENT + itemLogName(sender) + " HandleOnAdClosed : " + param
                + (bShown? "" : "(无效的回调)"));
        setItemShown(sender, false);
        if (bShown) {
            super.notifyShown();
        }
        else {
            if (sender != null) {
                sender.destroy();
            }
        }
    }
    /**
     * Forwarded whatever the state of the slot bit.
     */
    public void onAdLeavingApplication(AdItem sender, String param) {
        boolean bShown = isItemShown(sender);
        AdLog.logMessage(LOG_INDENT + itemLogName(sender) + " HandleOnAdLeavingApplication : " + param
                + (bShown? "" : "(无效的回调)"));
        super.notifyClicked();
    }
    /**
     * Reward data reaches reportEvent whatever the state of the slot bit.
     */
    public void onRewarded(AdItem sender, Object event, String dataTyple) {
        boolean bShown = isItemShown(sender);
        AdLog.logMessage(itemLogName(sender) + " HandleOnRewarded : data type " + dataTyple
                + (bShown? "" : "(无效的回调)"));
        super.reportEvent(event, dataTyple);
    }


    @Override
    protected void onShow(Activity host) {
        showInternal(host, null);
    }

    @Override
    protected void onShowInGroup(ViewGroup host) {
        showInternal(null, host);
    }

    /**
     * Prefers the first slot in S_OK, and otherwise the last one in Expire: states Expire, S_OK
     * give 1; S_OK, Expire give 0; Expire, Expire give 1. If no slot qualifies, the previous
     * showIndex is kept. items must already be allocated.
     */
    private void showInternal(Activity host, ViewGroup view) {
        // 优先选第一个S_OK的view, 否则选最后一个Expire的view
        int searchedIndex = -1;
        int lastValidIndex = -1;
        int lastShowViewIndex = showIndex;
        for(int i=0; i<slotCount; i++) {
            if (items[i] == null) continue;
            IADTask.ADTask_State state = items[i].getState();
            if (state == IADTask.ADTask_State.S_OK || state == IADTask.ADTask_State.Expire) {
                searchedIndex = i;
                if (state == IADTask.ADTask_State.S_OK) break;
            }
        }
        if (searchedIndex != -1) {
            showIndex = searchedIndex;
        }

        // When the choice moves away from an earlier slot, that slot's item is detached and
        // destroyed and the slot is emptied, so acquireItem recreates it.
        if (showIndex != lastShowViewIndex && lastShowViewIndex != -1) {
            AdItem forRemove = this.items[lastShowViewIndex];
            if (forRemove != null) {
                this.setShownFlag(lastShowViewIndex, false);
                forRemove.onDetached();
                forRemove.destroy();
                this.items[lastShowViewIndex] = null;
            }
        }

        // onShow passes only an activity and onShowInGroup only a view group; the chosen item is
        // marked Dirty.
        if (showIndex != -1) {
            if (host != null) {
                items[showIndex].markDirtyForActivity(host);
            }
            else if (view != null) {
                items[showIndex].markDirtyForGroup(view);
            }
        }
        else {
            AdLog.logMessage("doShow error! mShowViewIndex = -1");
        }
    }

    @Override
    protected void loadAdImpl() {
        if (items == null)
            return;
        for(int i=0; i<slotCount; i++) {
            if (items[i] == null)
                continue;
            items[i].destroy();
        }
        showIndex = -1;
        currentIndex = -1;
        shownMask = 0;
        items = null;
    }

    @Override
    public void cancelLoad() {
        if (currentIndex != -1 && items != null) {
            AdItem item = items[this.currentIndex];
            if (item != null) {
                setItemShown(item, false);
                item.setContainer(null);
                item.destroy();
                items[this.currentIndex] = null;
            }
        }
        this.currentIndex = -1;
    }

    @Override
    public void showAdImpl() {
        if (showIndex != -1 && items != null) {
            AdItem item = items[this.showIndex];
            if (item != null) {
                setItemShown(item, false);
                item.setContainer(null);
                item.destroy();
                items[this.showIndex] = null;
            }
        }
        showIndex = -1;
    }
}
