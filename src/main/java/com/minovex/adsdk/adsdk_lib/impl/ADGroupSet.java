/*
 * StartRequest resets every group, and each group reports back through onGroupFinished. Once all
 * groups have reported, the set tells its notify whether a ready ad exists, then either shows it
 * automatically or schedules a retry. ShowAD takes the heaviest ready task across all groups, as
 * ranked by the weight sorter. The notify and the shown and showing state are updated by the task
 * event methods.
 */
package com.minovex.adsdk.adsdk_lib.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.impl.adtask.BaseADTask;
import com.minovex.adsdk.adsdk_lib.impl.util.JsonUtils;
import com.minovex.adsdk.adsdk_lib.notify.ADConfigUtils;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.minovex.adsdk.adsdk_lib.notify.ADType;
import com.minovex.adsdk.adsdk_lib.notify.IADGroup;
import com.minovex.adsdk.adsdk_lib.notify.IADGroupSet;
import com.minovex.adsdk.adsdk_lib.notify.IADGroupSetNotify;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One placement of the config, e.g. {"id":"inter01","adType":"interstitial","tasks":[..],"groups":[..]}.
 * Its groups are requested together; task events are passed on to the notify.
 */
public class ADGroupSet implements IADGroupSet {
    /**
     * 30 * 1000 = 30000 ms pass before StartRequest runs again after a round that ended with
     * nothing showable.
     */
    private static final long RETRY_DELAY_MS = 30 * 1000L;

    private String id = "";
    private String name = "";
    private ADType adType = ADType.None;
    private boolean autoLoad = false;
    private List<AdGroup> groups = new ArrayList<AdGroup>();
    private AdWeightSorter sorter = new AdWeightSorter();
    private AdConfigManager configManager;
    private IADGroupSetNotify notify;
    private List<ActivityVisibilityListener> visibilityListeners = new ArrayList<ActivityVisibilityListener>();

    private boolean autoRetryWhenFailed = false;
    private boolean autoRequestWhenConsume = false;
    private boolean autoDisplay = false;
    private boolean allowUserCloseAD = true;

    /**
     * finishedGroups counts reports since the last StartRequest, and requestFinish latches once
     * all groups have reported.
     */
    private boolean requestFinish = false;
    private int finishedGroups = 0;
    private boolean showing = false;
    private BaseADTask shownTask;
    private Handler handler;
    /**
     * A single instance, so removeCallbacks can cancel a pending retry.
     */
    private final Runnable retryRequest = new Runnable() {
        @Override
        public void run() {
            StartRequest();
        }
    };

    /**
     * Returns null instead of a partial set when the id is empty, the tasks array is missing or
     * empty, or no group could be built.
     */
    public static ADGroupSet parse(JSONObject jPlacement) {
        ADGroupSet set = new ADGroupSet();
        set.id = JsonUtils.getString(jPlacement, "id");
        if (set.id.length() == 0) return null;
        // name falls back to the id; autoLoad is on only for the value 1.
        set.name = JsonUtils.getString(jPlacement, "name", set.id);
        set.adType = ADConfigUtils.GetADTypeFormString(JsonUtils.getString(jPlacement, "adType"));
        set.autoLoad = JsonUtils.getInt(jPlacement, "autoLoad", 0) == 1;

        JSONArray jTasks = JsonUtils.getJSONArray(jPlacement, "tasks");
        if (jTasks == null || jTasks.length() == 0) {
            AdLog.logMessage("解析错误: ADGroupSet " + set.id + " 没有任务!");
            return null;
        }
        JSONArray jGroups = JsonUtils.getJSONArray(jPlacement, "groups");
        // Each explicit group is parsed against the shared tasks array; a JSONException ends the
        // loop but keeps the groups already built.
        if (jGroups != null && jGroups.length() > 0) {
            try {
                for (int i = 0; i < jGroups.length(); i++) {
                    AdGroup group = AdGroup.parseGroup(set, (JSONObject) jGroups.get(i), jTasks);
                    if (group != null) set.groups.add(group);
                }
            } catch (JSONException e) { e.printStackTrace(); }
        } else {
            // Without a groups array, the groups come from the tasks array alone.
            AdGroup.parseGroups(set, jTasks, set.groups);
        }
        if (set.groups.size() == 0) {
            AdLog.logMessage("解析错误: ADGroupSet " + set.id + " ADGroup Count = 0!");
            return null;
        }

        // Every group's tasks are registered with the sorter, which later ranks the ready ones by
        // weight.
        List<BaseADTask> tasks = new ArrayList<BaseADTask>();
        for (AdGroup group : set.groups) group.collectTasks(ADPlatform.None, tasks);
        set.sorter.addTasks(tasks);
        return set;
    }

    public void setConfigManager(AdConfigManager manager) { configManager = manager; }
    public AdConfigManager getConfigManager() { return configManager; }
    public String getId() { return id; }
    public String getName() { return name; }
    public ADType getAdType() { return adType; }
    public ADType getDefaultAdType() { return adType; }
    public boolean isAutoLoad() { return autoLoad; }

    public void addVisibilityListener(ActivityVisibilityListener l) {
        // Adding a listener that is already present does nothing.
        if (!visibilityListeners.contains(l)) visibilityListeners.add(l);
    }

    public void removeVisibilityListener(ActivityVisibilityListener l) {
        visibilityListeners.remove(l);
    }

    public void onActivityChanged(Activity activity, boolean isPause) {
        // Iterates a copy so a listener may remove itself during its callback.
        for (ActivityVisibilityListener l : new ArrayList<ActivityVisibilityListener>(visibilityListeners))
            l.onVisibilityChanged(activity, isPause);
    }

    public void collectTaskIds(ADPlatform platform, List<String> list) {
        List<BaseADTask> tasks = new ArrayList<BaseADTask>();
        for (AdGroup group : groups) group.collectTasks(platform, tasks);
        // Appends to the caller's list without clearing it.
        for (BaseADTask task : tasks) list.add(task.GetID());
    }

    public boolean hasBestAd() {
        for (AdGroup group : groups)
            if (group.GetState() == IADGroup.ADGroup_Status.S_OK) return true;
        return false;
    }

    public void onGroupFinished(AdGroup group, IADGroup.ADGroup_Status status) {
        AdLog.logMessage("ADGroupSet " + id + ": ADGroup " + group.GetID() + " " + AdGroup.describeStatus(status));
        // With three groups, the first two reports leave the count at 1 and 2 and return; the
        // third reaches 3 and goes on; any later report returns because requestFinish is set.
        if (++finishedGroups < groups.size() || requestFinish) return;
        requestFinish = true;
        // ok means some task is ready right now, not merely that a group finished well.
        boolean ok = IsCanShowAD();
        if (notify != null) notify.onRequestFinish(this, ok);
        if (ok) {
            Activity activity = configManager != null ? configManager.getCurrentActivity() : null;
            // Auto display also needs no ad on screen and a current activity; otherwise the ad
            // waits for ShowAD.
            if (autoDisplay && !showing && activity != null) ShowAD(activity);
        } else if (autoRetryWhenFailed) {
            // Removing first keeps at most one retry pending.
            getHandler().removeCallbacks(retryRequest);
            getHandler().postDelayed(retryRequest, RETRY_DELAY_MS);
        }
    }

    // The task events arrive under shifted names (BaseADTask.notify*): each is handled by the
    // event that fires it.
    /** Fired when the ad is clicked. */
    public void onTaskRequested(String taskId) {
        if (notify != null) notify.onAdClick(this, taskId);
    }

    /** Fired when the ad is shown. */
    public void onTaskShown(String taskId) {
        showing = true;
        if (notify != null) notify.onAdShow(this, taskId);
    }

    /** Fired when the ad is closed. */
    public void onTaskClicked(String taskId) {
        // With autoRequestWhenConsume, closing an ad starts a new round at once.
        showing = false;
        shownTask = null;
        if (notify != null) notify.onAdClose(this, taskId);
        if (autoRequestWhenConsume) StartRequest();
    }

    /** Fired when the ad leaves the application. */
    public void onTaskClosed(String taskId) {
        AdLog.logMessage("ADGroupSet " + id + ": " + taskId + " leaving application");
    }

    /** Fired when the ad grants its reward. */
    public void reportTaskEvent(String taskId, Object reward, String rewardType) {
        if (notify != null) notify.onAdReward(this, taskId, reward, rewardType);
    }

    /** Fired when a load fails. */
    public void reportTaskResult(ADType type, ADPlatform platform, String taskId, int errorCode) {
        AdLog.logMessage("ADGroupSet " + id + ": " + ADConfigUtils.GetADPlatformString(platform) + "/" + taskId + " load failed " + errorCode);
    }

    /** Fired when a request starts. */
    public void reportTaskFailure(ADType type, ADPlatform platform, String taskId) {
        AdLog.logMessage("ADGroupSet " + id + ": " + ADConfigUtils.GetADPlatformString(platform) + "/" + taskId + " request");
    }

    public void release() {
        Clear();
    }

    private Handler getHandler() {
        // Created lazily on the main looper, so retries run on the main thread.
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    private BaseADTask findReadyTask() {
        List<BaseADTask> ready = new ArrayList<BaseADTask>();
        for (AdGroup group : groups) group.collectReadyTasks(ready, true);
        if (ready.size() == 0) return null;
        // The sorter's first entry is the heaviest ready task; null means nothing can be shown.
        return sorter.sortByWeight(ready).get(0);
    }

    private BaseADTask takeReadyTask() {
        BaseADTask task = findReadyTask();
        if (task == null) {
            AdLog.logMessage("ADGroupSet " + id + ": 没有可展示的广告");
            return null;
        }
        sorter.logWeights("ADGroupSet " + id + ": ", java.util.Collections.singletonList(task));
        // The task is consumed in the sorter and recorded as shown before the caller shows it.
        sorter.consume(task.GetID());
        shownTask = task;
        showing = true;
        return task;
    }

    @Override
    public void SetNotify(IADGroupSetNotify notify) { this.notify = notify; }

    @Override
    public void SetAutoRetryWhenFailed(Boolean frush) { autoRetryWhenFailed = frush != null && frush; }

    @Override
    public Boolean IsAutoRetryWhenFailed() { return autoRetryWhenFailed; }

    @Override
    public void SetAutoRequestWhenConsume(Boolean work) { autoRequestWhenConsume = work != null && work; }

    @Override
    public Boolean IsAutoRequestWhenConsume() { return autoRequestWhenConsume; }

    @Override
    public void SetAutoDisplay(Boolean autoDisplay) { this.autoDisplay = autoDisplay != null && autoDisplay; }

    @Override
    public Boolean IsAutoDisplay() { return autoDisplay; }

    @Override
    public void SetAllowUserCloseAD(boolean allowUserCloseAD) { this.allowUserCloseAD = allowUserCloseAD; }

    @Override
    public IADTask GetADTaskByTaskID(String uid) {
        // The first group that holds the id wins.
        for (AdGroup group : groups) {
            BaseADTask task = group.findTask(uid);
            if (task != null) return task;
        }
        return null;
    }

    @Override
    public void StartRequest() {
        // A manual request cancels any scheduled retry.
        if (handler != null) handler.removeCallbacks(retryRequest);
        if (configManager != null) configManager.onGroupSetUpdated(this);
        requestFinish = false;
        finishedGroups = 0;
        // Loops over a copy so the loop is not disturbed if the group list changes during reset.
        for (AdGroup group : new ArrayList<AdGroup>(groups)) group.reset();
    }

    @Override
    public void CloseAD() {
        if (shownTask != null) shownTask.reshowAd();
        shownTask = null;
        showing = false;
    }

    @Override
    public void RefreshAD() {
        CloseAD();
        StartRequest();
    }

    @Override
    public void Clear() {
        // After Clear there are no groups, so StartRequest resets nothing and IsCanShowAD returns
        // false.
        if (handler != null) handler.removeCallbacks(retryRequest);
        notify = null;
        visibilityListeners.clear();
        for (AdGroup group : groups) group.release();
        groups.clear();
        shownTask = null;
        showing = false;
    }

    @Override
    public void ShowAD(ViewGroup curViewGroup) {
        BaseADTask task = takeReadyTask();
        // When no task is ready, nothing beyond the log happens.
        if (task != null) task.show(curViewGroup);
    }

    @Override
    public void ShowAD(Activity curActivity) {
        BaseADTask task = takeReadyTask();
        if (task != null) task.show(curActivity);
    }

    @Override
    public Boolean IsRequestFinish() { return requestFinish; }

    @Override
    public Boolean IsShowing() { return showing; }

    @Override
    public Boolean IsCanShowAD() { return findReadyTask() != null; }
}
