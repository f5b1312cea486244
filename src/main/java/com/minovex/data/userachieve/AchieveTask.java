/*
 * Abstract base for a single achievement, with the common fields and config parsing. Subclasses
 * supply progress, claim state, rewards and reach time. parse validates an achieve.json entry,
 * picks the concrete subclass from its event (and, for COLORED, its type), resolves name and image
 * tokens to resources, then lets parseExtra read subclass fields. claim ties a task back to
 * AchieveManager by clearing its pending id and uploading the claimed state.
 */
package com.minovex.data.userachieve;

import android.text.TextUtils;

import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.adsdk.adsdk_lib.impl.util.BooleanHolder;
import com.minovex.adsdk.adsdk_lib.impl.util.IntHolder;
import com.minovex.adsdk.adsdk_lib.impl.util.JsonUtils;
import com.minovex.business.pay.TipManager;
import com.minovex.data.userachieve.AchieveEventData.AchieveEvent;
import com.minovex.data.userachieve.progress.AchieveJson;
import com.minovex.data.userachieve.progress.AchieveProgress;
import com.minovex.data.userachieve.progress.ResourceStrings;
import com.minovex.data.userachieve.task.ActivateTask;
import com.minovex.data.userachieve.task.CategoryPeriodTask;
import com.minovex.data.userachieve.task.CategoryTask;
import com.minovex.data.userachieve.task.EventCountTask;
import com.minovex.data.userachieve.task.FinishCountTask;

import org.json.JSONObject;

public abstract class AchieveTask implements IAchieveTask {
    /**
     * After parse, 1 or 2; for COLORED events 2 selects the period subclass, and AchieveManager
     * counts type 2 by stage range.
     */
    int type = 0;
    String id = "";
    String achievementId = "";
    String name = "";
    String describe = "";
    AchieveEvent event = AchieveEvent.NONE;
    /**
     * Drawable resource id resolved from the honors_img token; getHints returns this value.
     */
    int honorsImage = 0;
    int lockImage = 0;
    int commonImage = 0;

    /** 任务在配置文件中的排序 */
    int index = 0;

    public AchieveTask(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getAchievementId(){
        return achievementId;
    }

    /**
     * Falls back to the description when no name was resolved.
     */
    @Override
    public String getName() {
        if (TextUtils.isEmpty(name))
            return getDescribe();
        else
            return name;
    }

    @Override
    public String getDescribe() {
        return describe;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public AchieveEvent getEvent() {
        return event;
    }

    public int getIndex(){
        return index;
    }

    /**
     * Returns null when id or achievement_id is empty, type is not 1 or 2, the event is unknown,
     * or parseExtra fails. {"id":"t1","achievement_id":"x","type":2,"event":"colored"} gives a
     * CategoryPeriodTask, while "event":"share" gives a FinishCountTask whatever the type.
     */
    public static AchieveTask parse(JSONObject o) {
        String id = JsonUtils.getString(o, "id", "");
        if (TextUtils.isEmpty(id))
            return null;
        
        String achievementId = JsonUtils.getString(o, "achievement_id", "");
        if (TextUtils.isEmpty(achievementId))
            return null;
        
        int type = JsonUtils.getInt(o, "type", 0);
        if (type != 1 &&
            type != 2)
            return null;

        String eventValue = JsonUtils.getString(o, "event", "");
        AchieveEventData.AchieveEvent event = AchieveEventData.parseEvent(eventValue);
        if (event == AchieveEvent.NONE)
            return null;
        
        AchieveTask task = null;
        if (event == AchieveEvent.COLORED){
            // With a non-empty category_id the entry is kept only if AchieveProgress.containsId
            // accepts it against a null category list; an empty category_id skips the check.
            String categoryId = JsonUtils.getString(o, "category_id","");
            if (!TextUtils.isEmpty(categoryId)){
                String[] categories = null;
                if (AchieveProgress.containsId(categories, categoryId) == false)
                    return null;
            }
            if (type == 1)
                task = new CategoryTask(id);
            else if (type == 2)
                task = new CategoryPeriodTask(id);
        }else if (event == AchieveEvent.DAILY_ACTIVE){
            task = new ActivateTask(id);
        }else if (event == AchieveEvent.WATCHAD){
            task  = new EventCountTask(id);
        }else if (event == AchieveEvent.SHARE){
            task  = new FinishCountTask(id);
        }

        if (task == null)
            return null;

        String nameToken = JsonUtils.getString(o, "name","");
        String name = ResourceStrings.resolveString(App.getInstance().getApplicationContext(), nameToken);
        String describeToken = JsonUtils.getString(o, "describe","");
        String describe = ResourceStrings.resolveString(App.getInstance().getApplicationContext(), describeToken);
        String honorsImageToken = JsonUtils.getString(o, "honors_img","");
        int honorsImage = ResourceStrings.resolveDrawableId(App.getInstance().getApplicationContext(), honorsImageToken);
        String lockImageToken = JsonUtils.getString(o, "lock_img","");
        int lockImage = ResourceStrings.resolveDrawableId(App.getInstance().getApplicationContext(), lockImageToken);
        String commonImageToken = JsonUtils.getString(o, "common_img","");
        int commonImage = ResourceStrings.resolveDrawableId(App.getInstance().getApplicationContext(), commonImageToken);

        task.id = id;
        task.achievementId = achievementId;
        task.type = type;
        task.name = name;
        task.describe = describe;
        task.honorsImage = honorsImage;
        task.lockImage = lockImage;
        task.commonImage = commonImage;
        task.event = event;

        // parseExtra runs last, so a subclass can read the common fields already set above.
        if (task.parseExtra(o) == false) {
            Logger.error("[achieve]", "task parse error, id = " + id + ", event = " + AchieveEventData.toName(event));
            return null;
        }
        
        return task;
    }

    public abstract AchieveJson.Data toData(boolean forServer);

    public abstract boolean tryAchieve(AchieveEventData d, BooleanHolder dirtyProgressHolder);

    public abstract void refresh(JSONObject d);

    protected abstract boolean parseExtra(JSONObject o);

    public abstract void onInit();

    protected void onAttach(){
    }

    @Override
    public int getMaxProgress(){
        return 0;
    }
    
    @Override
    public abstract boolean isClaimable();
    @Override
    public abstract boolean isClaimed();
    @Override
    public void claim(){
        if (!isClaimable())
            return;

        AchieveManager.getInstance().removeId(getEvent(), getId());
        int hints = getRewardHints();
        giveHints(hints);

        Logger.info("[achieve]", "claim " + getId() + ", reward " + hints + " hints");
        onClaimed();
        Logger.info("[achieve]", toDebugString());
        AchieveManager.getInstance().notifyProgress(this, true);
    }

    /**
     * Returns the honors image resource id, not a hint count; the reward count comes from
     * getRewardHints.
     */
    @Override
    public int getHints() {
        return this.honorsImage;
    }

    @Override
    public int getLockImage() {
        return this.lockImage;
    }

    @Override
    public int getCommonImage() {
        return this.commonImage;
    }

    public abstract void onClaimed();
    protected abstract int getRewardHints();
    /**
     * Only a positive count is added as paid tips; zero or a negative reward grants nothing.
     */
    protected void giveHints(int hints){
        if (hints > 0)
            TipManager.addPaidTips(hints);
    }

    /**
     * Default empty reach time; tasks that AchieveManager sorts by reach time need to return a
     * millisecond number.
     */
    @Override
    public String getReachTime() {
        return "";
    }

    /**
     * Builds a multi-line summary for logging; the shown/total progress comes from the subclass's
     * computeProgress.
     */
    public String toDebugString(){
        IntHolder shown = new IntHolder();
        IntHolder total = new IntHolder();
        computeProgress(shown, total);
        StringBuilder sb = new StringBuilder();
        sb.append("id: ").append(getId()).append(", ")
        .append("type: ").append(getType()).append(", ")
        .append("event: ").append(AchieveEventData.toName(getEvent())).append("\n")
        .append("name: ").append(getName()).append("\n")
        .append("可领取: ").append(isClaimable() ? "[是(" + getRewardHints() + " hints)]" : "[否]").append(" ")
        .append("已领取: ").append(isClaimed() ? "[是]" : "[否]").append("\n")
        .append("达成时间: ").append(getReachTime()).append("\n")
        .append("显示进度: ").append(shown.value).append("/").append(total.value);
        return sb.toString();
    }
}
