/*
 * An ordered chain of ad tasks that a group set loads as one unit. Groups are built either from an
 * explicit task-id list (parseGroup) or one per platform (parseGroups), and in both cases tasks
 * are sorted by adUnitPriority, highest first. reset starts a request chain at index 0, and each
 * failure reported through onTaskFailed moves on to the next task. A load ends the chain through
 * onTaskLoaded, with S_OK for the first task and S_FALSE for a lower one. finish clears the chain
 * index and reports the group status to the owning ADGroupSet, which also receives every task
 * event forwarded here.
 */
package com.minovex.adsdk.adsdk_lib.impl;

import android.text.TextUtils;

import com.minovex.adsdk.adsdk_lib.impl.adtask.BaseADTask;
import com.minovex.adsdk.adsdk_lib.impl.util.JsonUtils;
import com.minovex.adsdk.adsdk_lib.notify.ADConfigUtils;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.minovex.adsdk.adsdk_lib.notify.ADType;
import com.minovex.adsdk.adsdk_lib.notify.IADGroup;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdGroup implements IADGroup {
    private static String logIndent = "\t";
    private List<BaseADTask> tasks = new ArrayList<BaseADTask>();

    IADGroup.ADGroup_Status status = IADGroup.ADGroup_Status.None;
    String groupId = "";
    ADGroupSet groupSet = null;
    boolean passive = false;

    /**
     * Index of the task being requested in the current chain; -1 means no chain is running, which
     * makes requestNext ignore task failures.
     */
    int currentTaskIndex = -1;

    public AdGroup(ADGroupSet set) {
        groupSet = set;
    }

    // static
    public static AdGroup parseGroup(ADGroupSet set, JSONObject jGroup, JSONArray jTasks) {
        String groupId = JsonUtils.getString(jGroup, "id");
        // Groups without an id, or with a missing or empty tasks list, are rejected with null.
        if (groupId.length() == 0) return null;
        JSONArray jTaskIds = JsonUtils.getJSONArray(jGroup, "tasks");
        if (jTaskIds == null || jTaskIds.length() == 0) return null;

        boolean passive = (JsonUtils.getInt(jGroup, "passiveMode") == 1);
        // A passive group may name exactly one task.
        if (passive && jTaskIds.length() != 1) {
            AdLog.logMessage("解析错误: ADGroup " + groupId + " 被动模式只支持1个任务!");
            return null;
        }

        AdGroup group = new AdGroup(set);
        group.groupId = groupId;
        group.passive = passive;

        List<JSONObject> vTasks = new ArrayList<JSONObject>();
        try {
            for (int i=0;i<jTaskIds.length();i++) {
                // Each id takes the first entry of jTasks whose adUnitId matches; ids with no
                // match are dropped and repeated ids add the task twice. A JSONException ends
                // matching and keeps what was found.
                String taskId = (String) jTaskIds.get(i);
                for (int j=0;j<jTasks.length();j++) {
                    JSONObject jTask = (JSONObject) jTasks.get(j);
                    if (JsonUtils.getString(jTask, "adUnitId").equals(taskId)) {
                        vTasks.add(jTask);
                        break;
                    }
                }
            }
        }
        catch (JSONException e) { e.printStackTrace(); }

        PriorityComparator comparator = new PriorityComparator();
        // Descending priority; Collections.sort is stable, so equal priorities keep their order
        // from the tasks list. Example: priorities 5, 20, 10 become 20, 10, 5.
        Collections.sort(vTasks, comparator);

        for (int i=0;i<vTasks.size();i++) {
            BaseADTask task = BaseADTask.createTask(group, vTasks.get(i));
            if (task != null) group.tasks.add(task);
        }

        // createTask may reject every entry, and a group with no tasks is not returned.
        if (group.tasks.size() == 0) {
            AdLog.logMessage("解析错误: ADGroup " + groupId + " ADTask Count = 0!");
            return null;
        }

        return group;
    }

    // static
    public static boolean parseGroups(ADGroupSet set, JSONArray jTasks, List<AdGroup> vGroups) {
        // Tasks are bucketed by adUnitPlatform; entries whose platform maps to None are skipped,
        // and a JSONException stops bucketing with the buckets built so far.
        HashMap<ADPlatform, List<JSONObject>> vPlatformTasks = new HashMap<ADPlatform, List<JSONObject>>();
        for (int i=0;i<jTasks.length();i++) {
            try {
                JSONObject jTask = (JSONObject) jTasks.get(i);
                ADPlatform platform = ADConfigUtils.GetADPlatformFormString(JsonUtils.getString(jTask, "adUnitPlatform"));
                if (platform == ADPlatform.None) continue;

                List<JSONObject> vList = vPlatformTasks.get(platform);
                if (vList == null) {
                    vList = new ArrayList<JSONObject>();
                    vPlatformTasks.put(platform, vList);
                }
                vList.add(jTask);
            } catch (JSONException e) { e.printStackTrace(); break; }
        }

        PriorityComparator comparator = new PriorityComparator();
        // HashMap iteration order is unspecified, so the order in which platform groups are added
        // to vGroups is unspecified too.
        for (Map.Entry<ADPlatform, List<JSONObject>> item : vPlatformTasks.entrySet()) {
            ADPlatform platform = item.getKey();
            List<JSONObject> vItemTasks = item.getValue();
            Collections.sort(vItemTasks, comparator);

            AdGroup group = buildPlatformGroup(set, platform, vItemTasks);
            if (group != null && group.tasks.size() != 0)
                vGroups.add(group);
        }

        // Also counts groups that were already in vGroups before this call.
        return vGroups.size() > 0;
    }

    private static class PriorityComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return comparePriority((JSONObject) o1, (JSONObject) o2);
        }

        public int comparePriority(JSONObject item1, JSONObject item2) {
            int p1 = JsonUtils.getInt(item1, "adUnitPriority");
            int p2 = JsonUtils.getInt(item2, "adUnitPriority");
            // Negative when item1 has the higher priority, so it sorts first: 20 against 5 gives 5
            // - 20 = -15.
            return p2 - p1;
        }
    }

    /**
     * ADPlatform.None acts as a wildcard that collects every task.
     */
    public void collectTasks(ADPlatform platform, List<BaseADTask> list) {
        int size = tasks.size();
        for (int i=0;i<size;i++) {
            if (platform == ADPlatform.None || tasks.get(i).GetADPlatform() == platform)
                list.add(tasks.get(i));
        }
    }

    /**
     * Appends in priority order; Expire tasks count only when allowExpired is set.
     */
    public void collectReadyTasks(List<BaseADTask> list, boolean allowExpired) {
        for (int i=0;i<tasks.size();i++) {
            BaseADTask task = tasks.get(i);
            IADTask.ADTask_State state = task.GetState();

            boolean add = state == IADTask.ADTask_State.S_OK;
            if (!add && allowExpired) {
                if (state == IADTask.ADTask_State.Expire) add = true;
            }

            if (add) list.add(task);
        }
    }

    // static
    private static AdGroup buildPlatformGroup(ADGroupSet set, ADPlatform platform, List<JSONObject> items) {
        // unity -> passive
        String groupName = ADConfigUtils.GetADPlatformString(platform) + "_group";
        AdGroup group = new AdGroup(set);
        group.groupId = groupName;

        // IronSource is passive only for reward sets. No one-task limit applies here, and a group
        // with no tasks is still returned, for parseGroups to drop.
        if (platform == ADPlatform.Unity) {
            group.passive = true;
        }
        else if (platform == ADPlatform.IronSource && set.getAdType() == ADType.Reward) {
            group.passive = true;
        }

        for (int i=0;i<items.size();i++) {
            BaseADTask task = BaseADTask.createTask(group, items.get(i));
            if (task != null) group.tasks.add(task);
        }

        return group;
    }

    public boolean isPassive() { return passive; }

    public boolean isTimeoutMonitorDisabled() { return false; }

    public void reset() {
        // Stale results are cleared first, so a loaded group whose top task has gone dirty,
        // expired or failed, and any S_FALSE or E_FAIL group, restarts from None.
        refreshStatus();

        // 外部看来如果是已请求成功或者请求中, 就不要去重置状态了
        if (status == IADGroup.ADGroup_Status.Requesting || status == IADGroup.ADGroup_Status.S_OK) {
            // 放弃本次请求
            AdLog.logMessage(logIndent + "重置状态后, ADGroup " + groupId + " 状态为" + describeStatus(status) + ", 该请求被抛弃!");
            // A group still loaded just reports success again without a new request; a group
            // already requesting is left alone.
            if (status == IADGroup.ADGroup_Status.S_OK)
                finish(IADTask.ADTask_State.S_OK);
            return;
        }

        status = IADGroup.ADGroup_Status.Requesting;
        // start=true passes the -1 guard in requestNext, so the chain begins at task 0.
        requestNext(true, IADTask.ADTask_State.None);
    }

    @Override
    public String GetID() { return groupId; }

    @Override
    public IADGroup.ADGroup_Status GetState() {
        // Passive groups ignore the chain status and mirror task 0: S_OK if it is loaded, E_FAIL
        // otherwise or when there are no tasks.
        if (!passive)
            return status;

        if (tasks.size() > 0)
            return tasks.get(0).GetState() == IADTask.ADTask_State.S_OK ? ADGroup_Status.S_OK : ADGroup_Status.E_FAIL;
        else return ADGroup_Status.E_FAIL;
    }

    @Override
    public String GetStateDescribe() { return describeStatus(GetState()); }

    // static
    public static String describeStatus(IADGroup.ADGroup_Status status) {
        if (status == IADGroup.ADGroup_Status.None) return "初始状态";
        else if (status == IADGroup.ADGroup_Status.Requesting) return "子任务请求中";
        else if (status == IADGroup.ADGroup_Status.S_OK) return "请求成功(最优)";
        else if (status == IADGroup.ADGroup_Status.S_FALSE) return "请求成功(非最优)";
        else if (status == IADGroup.ADGroup_Status.E_FAIL) return "请求失败";

        return "未知状态";
    }

    // 给定taskId查找相应的task
    public BaseADTask findTask(String taskId) {
        for (int i=0;i<tasks.size();i++) {
            BaseADTask task = tasks.get(i);
            // TextUtils.equals also matches a null ID against a null taskId.
            if (TextUtils.equals(task.GetID(), taskId)) return task;
        }

        return null;
    }

    // 根据任务状态刷新本组状态
    private void refreshStatus() {
        IADGroup.ADGroup_Status oldStatus = status;

        // S_OK survives only while some task is S_OK and task 0's refreshState is not Dirty,
        // Expire or E_FAIL; Requesting and None are kept as they are.
        if (status == ADGroup_Status.S_OK) {
            if (findTaskByState(IADTask.ADTask_State.S_OK) == null)
                status = ADGroup_Status.None;
            else {
                IADTask.ADTask_State state = tasks.get(0).refreshState();
                if (state == IADTask.ADTask_State.Dirty ||
                    state == IADTask.ADTask_State.Expire ||
                    state == IADTask.ADTask_State.E_FAIL)
                    status = ADGroup_Status.None;
            }
        }
        else if (status == ADGroup_Status.S_FALSE || status == ADGroup_Status.E_FAIL) {
            status = ADGroup_Status.None;
        }

        // Every task is told the status the group had before this refresh.
        for (int i=0;i<tasks.size();i++)
            tasks.get(i).onGroupStatusChanged(oldStatus);
    }

    public ADGroupSet getGroupSet() { return groupSet; }
    public String getSetId() {
        return groupSet != null ? groupSet.getId() : "";
    }

    public void onTaskLoaded(BaseADTask task, boolean groupNotify) {
        // A load at index 0, or outside any chain at -1, is the best result; a load at index 2,
        // say, yields S_FALSE.
        status = ADGroup_Status.S_OK;
        if (currentTaskIndex > 0) status = ADGroup_Status.S_FALSE;

        // Without groupNotify the chain simply ends, with no report to the set.
        if (groupNotify) {
            finish(IADTask.ADTask_State.S_OK);
        } else currentTaskIndex = -1;
    }

    public void onTaskFailed(BaseADTask task) {
        requestNext(false, IADTask.ADTask_State.E_FAIL);
    }

    private void requestNext(boolean start, IADTask.ADTask_State state) {
        // Failures arriving while no chain is running are ignored.
        if (!start && currentTaskIndex == -1) return;

        // Chain exhausted: with 3 tasks and index 2 failing, 3 >= 3 sets E_FAIL. A start with no
        // tasks keeps Requesting, which finish turns into E_FAIL.
        if (currentTaskIndex + 1 >= tasks.size()) {
            if (state == IADTask.ADTask_State.S_OK) status = ADGroup_Status.S_OK;
            else if (state == IADTask.ADTask_State.E_FAIL) status = ADGroup_Status.E_FAIL;
            finish(state);
            return;
        }

        // Once the set holds its best ad, lower tasks are not requested; finish then reports the
        // current status, with Requesting becoming E_FAIL.
        if (groupSet.hasBestAd()) {
            AdLog.logMessage(logIndent + "由于ADGroupSet已获取到最优广告, ADGroup " + groupId + "停止请求下一个任务");
            finish(state);
            return;
        }

        currentTaskIndex++;
        BaseADTask task = tasks.get(currentTaskIndex);
        // A task that is already loaded counts as loaded now instead of being requested again.
        if (task.GetState() == IADTask.ADTask_State.S_OK) {
            AdLog.logMessage(logIndent + "ADGroup " + groupId +
                    " AdTask[" + currentTaskIndex + "]" + task.GetID() +
                    " 上次Load成功, 该请求被抛弃");
            onTaskLoaded(task, true);
            return;
        }

        tasks.get(currentTaskIndex).startRequest();
    }

    private void finish(IADTask.ADTask_State state) {
        if (state == IADTask.ADTask_State.S_OK && currentTaskIndex > 0) {
        }
        // Clearing the index ends the chain so later task failures are ignored; a status of None
        // sends no report.
        currentTaskIndex = -1;

        if (status == ADGroup_Status.S_OK || status == ADGroup_Status.S_FALSE)
            notifySuccess();
        else if (status == ADGroup_Status.E_FAIL)
            notifyFailure();
        else if (status == ADGroup_Status.Requesting) {
            status = ADGroup_Status.E_FAIL;
            notifyFailure();
        }
    }

    public void release() {
        // After release groupSet is null, so the notify and forwarding methods below must not be
        // called.
        for (int i=0;i<tasks.size();i++)
            tasks.get(i).reloadAd();
        tasks.clear();

        groupSet = null;
    }

    // 给定状态查找任务
    private BaseADTask findTaskByState(IADTask.ADTask_State state) {
        for (int i=0;i<tasks.size();i++) {
            BaseADTask task = tasks.get(i);
            if (state == task.GetState())
                return task;
        }

        return null;
    }

    public BaseADTask findReadyTask(boolean allowExpired) {
        // Any loaded task is preferred over an expired one; in each case the first match in
        // priority order wins.
        BaseADTask task = findTaskByState(IADTask.ADTask_State.S_OK);

        if (task == null && allowExpired)
            task = findTaskByState(IADTask.ADTask_State.Expire);

        return task;
    }

    public void notifySuccess() {
        // Both notify methods make the same call; the status passed along tells the set success
        // from failure.
        groupSet.onGroupFinished(this, status);
    }
    public void notifyFailure() {
        groupSet.onGroupFinished(this, status);
    }

    // 下面的事件转发给group的所属groupSet
    public void onTaskRequested(BaseADTask task) {
        // Events are forwarded by task ID; result and failure reports also carry the ad type and
        // platform.
        groupSet.onTaskRequested(task.GetID());
    }
    public void onTaskShown(BaseADTask task) {
        groupSet.onTaskShown(task.GetID());
    }
    public void onTaskClicked(BaseADTask task) {
        groupSet.onTaskClicked(task.GetID());
    }
    public void onTaskClosed(BaseADTask task) {
        groupSet.onTaskClosed(task.GetID());
    }
    public void reportTaskEvent(BaseADTask task, Object errorCode, String data) {
        groupSet.reportTaskEvent(task.GetID(), errorCode, data);
    }
    public void reportTaskResult(BaseADTask task, int result) {
        groupSet.reportTaskResult(task.getAdType(), task.GetADPlatform(), task.GetID(), result);
    }
    public void reportTaskFailure(BaseADTask task) {
        groupSet.reportTaskFailure(task.getAdType(), task.GetADPlatform(), task.GetID());
    }
}
