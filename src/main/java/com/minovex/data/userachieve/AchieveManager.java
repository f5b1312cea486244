/*
 * Holds the achievement tasks for the current user and routes app events to them. loadTasks parses
 * the bundled achieve.json into tasksById. triggerEvent offers an event to the unclaimed tasks of
 * that event, records newly reached ids per event in eventToIds, reorders them by reach time and
 * uploads the tasks that changed. getIds and removeId consume those per-event id lists, and
 * claiming a task removes its id. A user switch clears both maps and reloads the tasks from
 * config.
 */
package com.minovex.data.userachieve;

import android.text.TextUtils;

import com.minovex.abtest.util.AssetReader;
import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.adsdk.adsdk_lib.impl.util.BooleanHolder;
import com.minovex.analytics.Analytics;
import com.minovex.cloud.upload.CloudUploadManager;
import com.minovex.cloud.user.UserManager;
import com.minovex.data.userachieve.AchieveEventData.AchieveEvent;
import com.minovex.data.userachieve.progress.AchieveFileUtil;
import com.minovex.data.userachieve.progress.AchieveJson;
import com.minovex.data.userachieve.task.PeriodTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AchieveManager {
    /**
     * Lazily created single instance; on creation its userId is seeded from the temporary user
     * kept by AchieveFileUtil.
     */
    static AchieveManager instance = null;

    public static AchieveManager getInstance() {
        if (instance == null){
            instance = new AchieveManager();
            instance.userId = AchieveFileUtil.getTmpUser();
        }
        return instance;
    }

    /**
     * Always returns true, so the guard in onUserChanged never returns early.
     */
    public static boolean isEnabled(){
        return true;
    }

    /**
     * Task registry keyed by task id; loadTasks creates it on the first task that parses, so it
     * stays null if no entry is accepted.
     */
    HashMap<String, AchieveTask> tasksById;
    /**
     * For each event, the ids of reached tasks joined by ';' (for example "a;b"); recordEvent
     * creates the map lazily and removeId or getIds with remove true drains it.
     */
    HashMap<AchieveEvent, String> eventToIds;
    String userId;

    private AchieveManager(){
    }
    
    /**
     * Returns how many tasks this event newly reached; NONE is ignored and returns 0. The log
     * prints the whole stored id string for the event, which can include ids reached earlier.
     */
    public int triggerEvent(AchieveEvent event, AchieveEventData values){
        if (event == AchieveEvent.NONE)
            return 0;

        int reached = handleEvent(event, values);
        if (reached > 0){
            Logger.info("[achieve]", "恭喜! 事件" + AchieveEventData.toName(event) + "达成了" + reached + "个新成就: " + eventToIds.get(event));
        }
        return reached;
    }

    /**
     * Appends each event's ids in reverse stored order, so "a;b;c" yields [c, b, a]. NONE collects
     * every event, with the order across events following HashMap iteration. When remove is true
     * the consumed entries are dropped, so the same ids are not returned twice.
     */
    public ArrayList<String> getIds(AchieveEvent event, boolean remove){
        ArrayList<String> ids = new ArrayList<>();
        if (eventToIds == null)
            return ids;

        if (event == AchieveEvent.NONE){
            for (Map.Entry<AchieveEvent, String> e : eventToIds.entrySet()){
                String[] items = e.getValue().split(";");
                for (int i = items.length - 1; i >= 0; --i)
                    ids.add(items[i]);
            }

            if (remove)
                eventToIds.clear();
        }else{
            String value = eventToIds.get(event);
            if (value == null)
                return ids;
            String[] items = value.split(";");
            for (int i = items.length - 1; i >= 0; --i)
                ids.add(items[i]);
            if (remove)
                eventToIds.remove(event);
        }
        return ids;
    }

    /**
     * Rebuilds the event's string without any item equal to id, so duplicates are removed as well.
     * Removing "b" from "a;b;c" stores "a;c"; removing the only id deletes the entry.
     */
    public void removeId(AchieveEvent event, String id){
        if (eventToIds == null)
            return;

        String items = eventToIds.get(event);
        if (items == null)
            return;
        
        String[] arr = items.split(";");
        items = "";
        for (int i = 0; i < arr.length; ++i){
            if (arr[i].equals(id) == false){
                if (items.length() > 0)
                    items += ";";
                items += arr[i];
            }
        }

        if (items.length() > 0)
            eventToIds.put(event, items);
        else
            eventToIds.remove(event);
    }

    /**
     * Counts claimable, unclaimed tasks of the event, with NONE meaning every event. A type-2 task
     * adds whatever getStageRange(null, null) returns, and any other task adds one.
     */
    public int countCompleted(AchieveEvent event){
        ArrayList<IAchieveTask> tasks = new ArrayList<>();
        int count = countTasks(event, Claimable_Yes, Claimed_No, tasks);
        int completed = 0;
        for (int i = 0; i < count; ++i){
            IAchieveTask task = tasks.get(i);
            // Type-2 tasks are cast to IPeriodAchieveTask, so every task with type 2 must
            // implement that interface.
            if (task.getType() == 2){
                completed += ((IPeriodAchieveTask)task).getStageRange(null, null);
            }else {
                ++ completed;
            }
        }
        return completed;
    }

    /**
     * Returns every task of the event and type regardless of claim state, in config-file order; a
     * type of 0 matches any type.
     */
    public List<IAchieveTask> getTasks(AchieveEvent event, int type){
        ArrayList<IAchieveTask> tasks = new ArrayList<>();
        collectTasks(event,type, Claimable_Any, Claimed_Any, tasks);
        sortByOrder(tasks);
        return tasks;
    }

    public IAchieveTask getTask(String id){
        if (tasksById == null)
            return null;
        return tasksById.get(id);
    }

    /**
     * Offers the event to every unclaimed task of that event. Iterating backwards lets
     * tasks.remove(i) drop unchanged tasks without shifting indices that are still to be visited,
     * so only newly reached or progressed tasks are left to upload. reorderEvent runs even when
     * nothing was reached.
     */
    private int handleEvent(AchieveEvent event, AchieveEventData values){
        if (tasksById == null || tasksById.size() == 0)
            return 0;

        ArrayList<IAchieveTask> tasks = new ArrayList<>();
        int count = countTasks(event, Claimable_Any, Claimed_No, tasks);
        if (count <= 0)
            return 0;

        int reached = 0;
        for (int i = count -1; i >= 0; --i) {
            AchieveTask task = (AchieveTask) tasks.get(i);
            // A fresh holder for each task keeps one task's dirty flag from carrying over to the
            // next.
            BooleanHolder dirtyProgress = new BooleanHolder();
            dirtyProgress.value = false;
            boolean isNew = task.tryAchieve(values, dirtyProgress);
            if (isNew) {
                // With force false the id is only recorded, not sorted; the single reorderEvent
                // after the loop sorts it.
                this.notifyReached(task, false);
                reached++;
            }else if (dirtyProgress.value){
                // With force false a progress change is only logged; the upload happens in one
                // batch after the loop.
                this.notifyProgress(task, false);
            }
            if (isNew || dirtyProgress.value)
                continue;
            tasks.remove(i);
        }

        reorderEvent(event);
        if (tasks.size() > 0) {
            uploadTasks(tasks);
        }

        return reached;
    }

    /**
     * Logs the task state. When force is true, as in claim, it uploads this one task at once
     * instead of waiting for a batch.
     */
    public void notifyProgress(AchieveTask task, boolean force){
        Logger.info("[achieve]", ">>>>>>>>>>成就进度/状态变更\n" + task.toDebugString());
        if (force){
            List<IAchieveTask> tasks = new ArrayList<>();
            tasks.add(task);
            uploadTasks(tasks);
        }
    }

    /**
     * Serialises the tasks with AchieveJson and submits the result through CloudUploadManager.
     */
    private void uploadTasks(List<IAchieveTask> tasks){
        String data = AchieveJson.toJson(tasks);
        CloudUploadManager.getInstance().submitBadge(data);
    }

    /**
     * Filter flags: -1 disables that filter; otherwise bit 1 accepts tasks whose state is true and
     * bit 2 those whose state is false, so 3 would accept both.
     */
    private static final int Claimable_Any = -1;
    private static final int Claimable_Yes = 0x0001;
    private static final int Claimable_No = 0x0002;
    private static final int Claimed_Any = -1;
    private static final int Claimed_Yes = 0x0001;
    private static final int Claimed_No = 0x0002;
    /**
     * Same as collectTasks with type 0, which matches any task type.
     */
    private int countTasks(AchieveEvent event, int claimableFlag, int claimedFlag, ArrayList<IAchieveTask> tasks){
        return collectTasks(event, 0, claimableFlag, claimedFlag, tasks);
    }
    /**
     * Counts the tasks that pass all four filters and appends them to tasks when it is non-null.
     * The result follows HashMap order, so callers sort it. For example, WATCHAD with type 0,
     * Claimable_Any and Claimed_No keeps every unclaimed WATCHAD task.
     */
    private int collectTasks(AchieveEvent event, int type, int claimableFlag, int claimedFlag, ArrayList<IAchieveTask> tasks){
        if (tasksById == null || tasksById.size() == 0)
            return 0;
        int count = 0;
        for (Map.Entry<String, AchieveTask> e : tasksById.entrySet()){
            AchieveTask task = e.getValue();
            boolean cond = true;
            cond = cond && (event == AchieveEvent.NONE || task.getEvent() == event);
            cond = cond && (type == 0 || task.getType() == type);
            cond = cond && (claimableFlag == Claimable_Any ||
                (task.isClaimable() ?
                    ((claimableFlag & Claimable_Yes) != 0) :
                    ((claimableFlag & Claimable_No) != 0)));
            cond = cond && (claimedFlag == Claimed_Any ||
                (task.isClaimed() ?
                    ((claimedFlag & Claimed_Yes) != 0) :
                    ((claimedFlag & Claimed_No) != 0)));
            if (cond == false)
                continue;

            ++count;
            if (tasks != null)
                tasks.add(task);
        }
        return count;
    }

    /**
     * Each entry of the "achieves" array that AchieveTask.parse accepts is registered. Rejected
     * entries are skipped, but index still takes the array position, so gaps can occur, and a
     * repeated id replaces the earlier task. A JSONException stops parsing at that point and keeps
     * the tasks already added.
     */
    public void loadTasks(boolean init) {
        if (userId == null) {
            userId = AchieveFileUtil.getTmpUser();
        }

        // text is null here, so the bundled asset is always the source.
        String text = null;
        if (TextUtils.isEmpty(text))
            text =AssetReader.readAsset(App.getInstance().getApplicationContext(), "achieve.json");

        try {
            JSONObject root = new JSONObject(text);
            JSONArray items = (JSONArray) root.get("achieves");
            int count = items.length();
            for (int i = 0; i < count; ++i) {
                JSONObject item = items.getJSONObject(i);
                AchieveTask task = AchieveTask.parse(item);
                if (task == null)
                    continue;
                if (tasksById == null)
                    tasksById = new HashMap<>();
                // The config position is what AchieveOrderComparator sorts by and what breaks ties
                // in AchieveTimeComparator.
                task.index = i;
                tasksById.put(task.id, task);
                // onInit runs only when init is true, and always before onAttach.
                if (init)
                    task.onInit();
                task.onAttach();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the id under its event, sorting at once only when force is true, then reports to
     * analytics. Period tasks report their stage text for the Reached stage and other tasks report
     * their achievement id; an empty id skips the report.
     */
    public void notifyReached(AchieveTask task, boolean force){
        Logger.info("[achieve]", ">>>>>>>>>>新成就达成\n" + task.toDebugString());
        recordEvent(task.getEvent(), task, force);

        String achievement_id;

        if(task instanceof PeriodTask){
            achievement_id = ((PeriodTask)task).stageText(IPeriodAchieveTask.PeriodType.Reached);
        }else {
            achievement_id = task.getAchievementId();
        }

        if (achievement_id.length() == 0)
            return;

        Logger.info("[achieve]", "report achieve: " + achievement_id);
        Analytics.AchievementEvents.logFinish(achievement_id);
    }
    
    /**
     * Ascending by reach time, so the earliest reached comes first.
     */
    private void sortByTime(ArrayList<IAchieveTask> tasks){
        Collections.sort(tasks, new AchieveTimeComparator());
    }

    private void sortByOrder(ArrayList<IAchieveTask> tasks){
        Collections.sort(tasks, new AchieveOrderComparator());
    }
    /**
     * Ascending by position in the config file.
     */
    private class AchieveOrderComparator implements Comparator {
        public int compare(Object a, Object b){
            return compareIndex((IAchieveTask) a, (IAchieveTask) b);
        }

        public int compareIndex(IAchieveTask a, IAchieveTask b){
            return ((AchieveTask) a).getIndex() - ((AchieveTask) b).getIndex();
        }
    }
    /**
     * Reach times are parsed as milliseconds and their difference is truncated to whole seconds;
     * 5000 against 2500 gives 2, so the later task sorts after. Gaps under a second count as equal
     * and fall back to config order. Every task sorted here must return a decimal number from
     * getReachTime.
     */
    private class AchieveTimeComparator implements Comparator {
        public int compare(Object a, Object b){
            return compareTime((IAchieveTask) a, (IAchieveTask) b);
        }

        public int compareTime(IAchieveTask a, IAchieveTask b){
            long tA = Long.parseLong(a.getReachTime());
            long tB = Long.parseLong(b.getReachTime());
            int seconds = (int)((tA - tB) / 1000);
            if (seconds == 0){
                return ((AchieveTask) a).getIndex() - ((AchieveTask) b).getIndex();
            }
            return seconds;
        }
    }

    /**
     * Prepends the id, so before sorting the newest comes first. The id is added only when it
     * is not already one of the stored ids.
     */
    private void recordEvent(AchieveEvent event, AchieveTask task, boolean sort){
        if (eventToIds == null){
            eventToIds = new HashMap<>();
        }
        String items = eventToIds.get(event);
        if (items != null && items.length() > 0)
            items = ";" + items;
        else
            items = "";

        // Wrapping both sides in ';' matches whole ids only. With stored ";a;ab", id "a" finds
        // ";a;" and nothing is added, while id "b" finds no match and the value becomes "b;a;ab".
        int index = (items + ";").indexOf(";" + task.getId() + ";");
        if (index < 0) {
            eventToIds.put(event, task.getId() + items);
        }

        // Sorting right away happens only when the caller forces it; handleEvent sorts once after
        // its loop instead.
        if (sort)
            reorderEvent(event);
    }

    /**
     * Resolves the stored ids to tasks, skipping empty or unknown ids, sorts them by reach time
     * when more than one is stored, and writes them back joined by ';', earliest first. The
     * rebuild loop runs up to the split count, so every stored id is expected to resolve to a
     * registered task.
     */
    private void reorderEvent(AchieveEvent event){
        if (eventToIds == null)
            return;
        String items = eventToIds.get(event);
        if (items == null || items.length() == 0)
            return;
        String[] arr = items.split(";");
        int count = arr.length;
        ArrayList<IAchieveTask> tasks = new ArrayList<>();
        for (int i = 0; i < count; ++i){
            if (arr[i].length() <= 0)
                continue;
            IAchieveTask task = getTask(arr[i]);
            if (task == null)
                continue;
            tasks.add(task);
        }
        if (count > 1)
            sortByTime(tasks);
        items = "";
        for (int i = 0; i < count; ++i){
            if (i > 0)
                items += ";";
            items += tasks.get(i).getId();
        }
        eventToIds.put(event, items);
    }

    /**
     * Builds the payload with AchieveJson before userId changes. It then switches to the logged-in
     * user, moves the achievement files from the previous user to that user and stores it as the
     * temporary user.
     */
    public String getAllAchieveDataForServer() {
        Logger.log("[achieve][srv] getAllAchieveDataForSrv : userId : !" + userId);
        String result = AchieveJson.buildNoneEventJson();

        String oldUserId = userId;
        userId = UserManager.getUserId();
        //移动成就文件
        AchieveFileUtil.moveUserFiles(oldUserId, userId);
        AchieveFileUtil.replaceTmpUser(UserManager.getUserId());
        return result;
    }

    /**
     * Adopts the logged-in user id first, then lets AchieveJson apply the server records.
     */
    public void updateFromServer(JSONArray achievements) {
        userId = UserManager.getUserId();

        Logger.log("[achieve][srv] updateAchieveInfoFromSrvData userId : " + userId);
        AchieveJson.loadFromJson(achievements);
    }

    /**
     * Drops all tasks and recorded ids, switches to the logged-in user and reloads from config
     * with init true, so each task's onInit runs again.
     */
    public void onUserChanged(){
        if (!isEnabled())
            return;

        if (tasksById != null)
            tasksById.clear();
        if (eventToIds != null)
            eventToIds.clear();
        userId = UserManager.getUserId();

        Logger.log("[achieve][srv] onUserChanged userId : " + userId);
        loadTasks(true);
    }

    public String getUserId() {
        return userId;
    }
}
