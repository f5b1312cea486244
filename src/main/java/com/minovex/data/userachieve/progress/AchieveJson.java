/*
 * Converts achievement tasks to a JSON array string and applies JSON back onto tasks.
 * Serialisation recomputes each task's progress, then writes task_id, claim_period and, when the
 * task supplies one, a data member built by the nested Data class. Loading first compares the
 * stored temporary user id with the current UserManager id, then refreshes each task that matches
 * an entry in the array.
 */
package com.minovex.data.userachieve.progress;

import com.minovex.adsdk.adsdk_lib.impl.util.IntHolder;
import com.minovex.adsdk.adsdk_lib.impl.util.JsonUtils;
import com.minovex.cloud.user.UserManager;
import com.minovex.data.userachieve.AchieveEventData;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.data.userachieve.AchieveTask;
import com.minovex.data.userachieve.IAchieveTask;
import com.minovex.data.userachieve.IPeriodAchieveTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AchieveJson {

    /**
     * Serialises the tasks AchieveManager returns for the NONE event, without detail.
     */
    public static String buildNoneEventJson() {
        List<IAchieveTask> tasks = AchieveManager.getInstance().getTasks(AchieveEventData.AchieveEvent.NONE, 0);
        return  toJson(tasks, false);

    }

    public static String toJson(List<IAchieveTask> tasks) {
        return toJson(tasks, true);
    }

    /**
     * Builds the array by hand from taskToJson results joined by commas; a null or empty list
     * gives "[]".
     */
    private static String toJson(List<IAchieveTask> tasks, boolean detail) {
        int len = tasks == null ? 0 : tasks.size();
        if (len == 0) return "[]";

        StringBuilder sb = new StringBuilder();
        sb.append("[");

        for (int i = 0; i < len; i++) {
            if (i > 0) sb.append(',');
            String s = taskToJson(tasks.get(i), detail);
            sb.append(s);
        }
        sb.append("]");

        return sb.toString();
    }

    private static String taskToJson(IAchieveTask task, boolean detail) {
        StringBuilder sb  = new StringBuilder();
        // Recomputes progress first so the fields read below reflect it; the IntHolder result is
        // discarded.
        task.computeProgress( new IntHolder(), null);

        sb.append("{");
        sb.append("\"task_id\":\""+ task.getId() + "\"");
        // Type 2 tasks are cast to IPeriodAchieveTask and report their claimed stage; other tasks
        // report 0 when claimed and -1 when not.
        boolean canClaim = (task.getType() == 2);
        sb.append(",\"claim_period\":" + (canClaim  ? ((IPeriodAchieveTask)task).getClaimedStage() : (task.isClaimed() ? 0: -1)) );
        // Every task is cast to AchieveTask; a null Data leaves out the data member.
        Data data = ((AchieveTask)task).toData(detail);
        if(data != null){
            sb.append(",");
            sb.append(data.toString());
        }
        sb.append("}");
        return sb.toString();
    }

    public static void loadFromJson( JSONArray array) {
        String uid = UserManager.getUserId();
        String old = AchieveFileUtil.getTmpUser();
        // When the ids differ, the folder of the old temporary id, which is what getUserDir(null,
        // false) resolves to, is deleted before the new id is stored. Later lookups with an empty
        // id then use the new id.
        if (!old.equals(uid)) {
            File dir = AchieveFileUtil.getUserDir(null,false);
            if (dir.exists()) AchieveFileUtil.deleteRecursive(dir);

            AchieveFileUtil.replaceTmpUser(uid);
        }
        applyJsonTasks(array);
    }

    private static void applyJsonTasks(JSONArray array) {
        AchieveManager mgr = AchieveManager.getInstance();
        int len = array == null ? 0 : array.length();

        for (int i = 0; i < len; i++) {
            JSONObject jo = (JSONObject) array.opt(i);
            // A null element ends the loop, so later entries are skipped; entries whose task_id
            // AchieveManager does not know are skipped too.
            if (jo == null) break;

            String taskId = (JsonUtils.getString(jo, "task_id"));
            AchieveTask task = (AchieveTask) mgr.getTask( taskId);
            if (task != null) {
                task.refresh(jo);
            }

        }
    }

    /**
     * Ordered key/value list rendered as a "data" JSON member; the three lists stay index-aligned
     * because only add(k, v, type) appends to them.
     */
    public static class Data {
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        ArrayList<Integer> types = new ArrayList<>();

        /**
         * type 0 writes the value quoted, and any other type writes it raw.
         */
        public Data add(String k, String v, int type) {
            keys.add(k);
            values.add(v);
            types.add(type);
            return this;
        }

        public Data add(String k, int v) {
            add(k, "" + v, 1);
            return this;
        }

        public Data add(String k, String v) {
            add(k, v, 0);
            return this;
        }

        @Override
        public String toString() {
            // Example: add("lv", 3).add("name", "x") renders "data":{"lv":3,"name":"x"}.
            int len = keys.size();
            StringBuilder sb = new StringBuilder();
            sb.append("\"data\":{");
            for (int i = 0; i < len; i++) {
                if (i > 0) sb.append(',');
                sb.append("\"" + keys.get(i) + "\":");
                int type = types.get(i);
                if (type == 0) {
                    sb.append("\"" + values.get(i) + "\"");
                } else {
                    sb.append(values.get(i));
                }
            }
            sb.append("}");
            return sb.toString();
        }
    }


}
