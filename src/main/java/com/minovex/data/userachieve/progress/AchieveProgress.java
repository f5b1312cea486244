/*
 * Tracks one achievement's progress for the current user in two per-achievement files obtained
 * through AchieveFileUtil: a three-line summary (count, claimed period, extra) and a detail file
 * holding one "image=x;" or "category=x;" line per counted item. computeItems decides how many new
 * items a TagEventData adds, depending on type. It fills the shared items list that collectColored
 * copies out and that buildPayload(true) reports. saveProgress rewrites the summary and appends
 * detail lines, and buildPayload turns detail lines or the last computed items into a JSON array
 * string. applyServerResponse rebuilds both files from a server reply, while the static helpers
 * check ids against a fixed list and strip "news" and "bonus" detail lines.
 */
package com.minovex.data.userachieve.progress;

import android.text.TextUtils;

import com.debug.log.Logger;
import com.minovex.adsdk.adsdk_lib.impl.util.JsonUtils;
import com.minovex.cloud.user.UserManager;
import com.minovex.common.base.BaseActivity;
import com.minovex.data.category.ChannelIds;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.data.userachieve.event.TagEventData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AchieveProgress {
    /** achieve id */
    private String achieveId;
    /** colored count, first line of the summary file. */
    private int colorCount = 0;
    /** The 'period-bar' that has been claimed.
     * -1 never claimed
     * */
    private int claimPeriod = -1;
    /**
     * extra field, third line of the summary file.
     */
    private String extra = "";

    private String filterTag;
    private String filterName;
    private String filterCategory;
    // -1 multi, 0 image, otherwise category
    private int type;
    /**
     * Holds the items found by the latest computeItems call; it is cleared on every call, so
     * buildPayload(true) only reports the event processed last.
     */
    List<String> items;

    public AchieveProgress(String achieveId) {
        extra = "";
        filterTag = "";
        filterName = "";
        filterCategory = "";
        colorCount = 0;
        claimPeriod = -1;
        // Starts in image mode (type 0) with nothing claimed, so a fresh instance reads and writes
        // "image=" detail lines until setType is called.
        type = 0;
        this.achieveId = achieveId;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String value) {
        extra = value;
    }

    public void setType(int tp) {
        type = tp;
    }

    public void setFilterTag(String tag) {
        filterTag = tag;
    }

    public void setFilters(String imgName, String category) {
        filterName = imgName;
        filterCategory = category;
    }

    public int getColorCount() {
        return colorCount;
    }

    public int getClaimPeriod() {
        return claimPeriod;
    }

    public void setClaimPeriod(int period) {
        claimPeriod = period;
    }

    /**
     * An empty filter tag matches every event; otherwise a null or empty tag fails and any other
     * tag must equal the filter ignoring case.
     */
    public boolean matchesFilterTag(String tag) {
        if (filterTag.length() == 0) {
            return true;
        }
        if (TextUtils.isEmpty(tag)) {
            return false;
        }
        return filterTag.equalsIgnoreCase(tag);
    }

    /**
     * An empty filter category accepts anything; otherwise at least one entry of the list must
     * equal it ignoring case, so a null or empty list fails.
     */
    public boolean matchesFilterCategory(List<String> category) {
        if (filterCategory.length() == 0) {
            return true;
        }
        int tagCount = category == null ? 0 : category.size();
        if (tagCount == 0) {
            return false;
        }
        for (int i = 0; i < tagCount; i++) {
            if (filterCategory.equalsIgnoreCase(category.get(i))) {
                return true;
            }
        }
        return false;
    }

    public int collectColored(TagEventData tgEvent, List<String> refItems) {
        // computeItems refills items first, so the copy below holds exactly the items counted for
        // this event, appended after whatever refItems already contains.
        int count = computeItems(tgEvent);
        if (refItems != null && items != null) {
            for (int i = 0; i < items.size(); i++) {
                refItems.add(items.get(i));
            }
        }
        return count;
    }

    public int computeItems(TagEventData tgEvent) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();
        int ret = 0;
        // Multi mode counts every event as one item without checking files; image mode counts the
        // image only if no detail line records it yet; any other type counts listed ids that are
        // not yet recorded.
        if (type == -1) {
            ret = 1;
            items.add(tgEvent.classify);
        } else if (type == 0) {
            if (!isImageColored(tgEvent.classify)) {
                ret = 1;
                items.add(tgEvent.classify);
            }
        } else {
            ret = countUncolored(tgEvent.category, tgEvent.tagIds, items);
        }
        return ret;
    }

    private boolean isImageColored(String image) {
        boolean ret = false;
        File file = AchieveFileUtil.getAchieveFile(AchieveManager.getInstance().getUserId(),
                achieveId, "detail", false);
        if (file ==null) {
            return false;
        }
        // The trailing semicolon keeps a search for image "ab" from matching a line for image
        // "abc".
        String findWhat = "image=" + image + ";";
        String line = AchieveFileUtil.findLineContaining(file, findWhat);
        Logger.d("[achieve]", achieveId + " image : " +image + " has been colored!");
        if (line != null) {
            // has colored
            ret = true;
        }
        return ret;
    }

    public static int countAvailableIds() {
        String[] idList = getIdList();
        int maxCount = idList.length;
        String regionId = ChannelIds.getRegionId();
        // containsId rejects the region id on Android 4.4, so there one slot is subtracted: a
        // 16-entry list yields 15 available ids.
        if (!containsId(idList, regionId)) {
            // 5.0以下的版本会过滤region的
            maxCount -= 1;
        }
        return maxCount;
    }

    private static String[] getIdList() {
        if ("gp".equals("gp")) {
            return new String[]{
                    "5ba31d79fe401a0001029790",
                    "5ba31da4fe401a0001029887",
                    "5ba31e06fe401a0001029a78",
                    "5ba31d31fe401a0001029670",
                    "5ba31dc7fe401a000102994c",
                    "5ba31ddafe401a00010299b6",
                    "5ba31db9fe401a00010298f1",
                    "5ba31d6afe401a000102973b",
                    "5c90955234d5a60001f6f7cb",
                    "5c90957934d5a60001f6f7cc",
                    "5c90959834d5a60001f6f7cd",
                    "5c9095cf34d5a60001f6f7cf",
                    "5c9095e934d5a60001f6f7d0",
                    "5c90960434d5a60001f6f7d1",
                    ChannelIds.getRegionId(),
                    "5c90963e34d5a60001f6f7d2",
            };
        } else {
            return new String[]{
                    "5ba31d79fe401a0001029790",
                    "5ba31da4fe401a0001029887",
                    "5ba31e06fe401a0001029a78",
                    "5ba31d31fe401a0001029670",
                    "5ba31dc7fe401a000102994c",
                    "5ba31ddafe401a00010299b6",
                    "5ba31db9fe401a00010298f1",
                    "5ba31d6afe401a000102973b",
                    ChannelIds.getRegionId(),
                    "5cefbb76cb182c000104414a",
                    "5cefbb90cb182c000104414b",
                    "5cefbbcacb182c000104414c",
                    "5cefbbf1cb182c000104414d",
                    "5cefbed8cb182c000104414e"
            };
        }
    }
    public static boolean containsId(String[] list, String id) {
        // On Android 4.4 the region id is treated as absent even though the list includes it. A
        // null id throws a NullPointerException on the equals call below.
        if (BaseActivity.isAndroid4_4() && ChannelIds.getRegionId().equals(id)) {
            return false;
        }
        // A null list falls back to getIdList, so callers may pass null instead of building the
        // list themselves.
        if (list == null) {
            list = getIdList();
        }
        for (int i = 0; i < list.length; i++) {
            if (id.equals(list[i])) {
                return true;
            }
        }
        return false;
    }

    // caregoryPri is the detail file content; ids already recorded there are skipped
    private int countUncoloredIds(String caregoryPri, String category, List<String> srcList, List<String> refList) {
        // With empty content no id is treated as already recorded, so every listed tag id is
        // counted.
        boolean hasFilterCategory = !TextUtils.isEmpty(caregoryPri);
        int tagCount = srcList == null ? 0 : srcList.size();
        int ret = 0;
        String[] idList = getIdList();
        for (int i = 0; i < tagCount; i++) {
            String tagId = srcList.get(i);
            // Tags outside the id list are never counted, whatever the detail content holds.
            if (!containsId(idList, tagId)) {
                continue;
            }
            // Example: with content "category=5x;\ncategory=7y;" and tags [5x, 9z], 5x is skipped
            // as recorded and 9z is counted if it is in the id list, giving 1.
            if (hasFilterCategory && caregoryPri.indexOf("category=" + tagId + ";") >= 0) {
                continue;
            }
            if (refList != null) {
                refList.add(tagId);
            }
            ret++;
        }
        return ret;
    }

    private int countUncolored(String category, List<String> srcList, List<String> refList) {
        File file = AchieveFileUtil.getAchieveFile(AchieveManager.getInstance().getUserId(),
                achieveId, "detail", false);
        // When the detail file cannot be obtained, the empty string makes countUncoloredIds count
        // every listed tag.
        String content = "";
        if (file != null) {
            content = AchieveFileUtil.readLineAt(file, -1);
        }
        return countUncoloredIds(content, category, srcList, refList);
    }

    public int addColorCount(int amount) {
        colorCount += amount;
        return colorCount;
    }

    public int setColorCount(int amount) {
        colorCount = amount;
        return colorCount;
    }

    public void loadSummary() {
        File file = AchieveFileUtil.getAchieveFile(AchieveManager.getInstance().getUserId(),
                achieveId, "summary", false);
        LineTable table = new LineTable();
        table.load(file);
        // Indexes 0, 1 and 2 follow the layout written by buildSummary, with 0, -1 and an empty
        // string passed as fallbacks.
        colorCount = table.getInt(0, 0);
        claimPeriod = table.getInt(1, -1);
        extra = table.getString(2, "");
    }

    public void saveProgress(TagEventData tgEvent, List<String> category) {
        File file = AchieveFileUtil.getAchieveFile(AchieveManager.getInstance().getUserId(),
                achieveId, "summary", true);
        if (file == null) {
            return;
        }
        String summary = buildSummary();
        // The summary is overwritten before the early returns below, so the count is saved even
        // when there are no detail lines to add.
        AchieveFileUtil.writeText(file.getAbsolutePath(), summary, false);
        if (type == -1) {
            // multi merge goal
            return;
        }
        file = AchieveFileUtil.getAchieveFile(UserManager.getUserId(), achieveId, "detail", true);
        if (file ==null) {
            return;
        }
        int tagCount = category == null ? 0 : category.size();
        if (tagCount == 0) {
            return;
        }
        String content = AchieveFileUtil.readLineAt(file, -1);
        boolean append = true;
        StringBuilder builder = new StringBuilder();
        // A leading newline separates the new lines from existing content. Example: type 0, items
        // [a, b] on a non-empty file appends "\nimage=a;\nimage=b;".
        if (content.length() > 0) {
            builder.append('\n');
        }
        for (int i = 0; i < tagCount; i++) {
            if (i > 0) {
                builder.append('\n');
            }
            if (type == 0) {
                // image
                builder.append("image=" + category.get(i) + ";");
            } else {
                builder.append("category=" + category.get(i) + ";");
            }
        }
        AchieveFileUtil.writeText(file.getAbsolutePath(), builder.toString(), append);
    }

    private String buildSummary() {
        // Example: count 5, claimed period -1 and empty extra give "5\n-1\n", three lines that
        // loadSummary reads back by index.
        return colorCount + "\n" + claimPeriod + "\n" + extra;
    }

    public void saveSummary() {
        File file = AchieveFileUtil.getAchieveFile(AchieveManager.getInstance().getUserId(),
                achieveId, "summary", true);
        if (file == null) {
            return;
        }
        String summary = buildSummary();
        AchieveFileUtil.writeText(file.getAbsolutePath(), summary, false);
    }

    public AchieveJson.Data buildPayload(boolean fade) {
        // Without fade the list is read back from the detail file; with fade it is the items from
        // the last computeItems call, and if those are empty the array is "[]".
        if (!fade) {
            return buildPayloadList(fade, null);
        } else {
            return buildPayloadList(fade, items);
        }
    }

    public static void saveStoredCount(String achieveId, int count) {
        AchieveProgress progress = new AchieveProgress(achieveId);
        progress.loadSummary();
        // Once a period has been claimed, the given count is stored as-is and the detail file is
        // left alone.
        if (progress.getClaimPeriod() >= 0) {
            progress.setColorCount(count);
            progress.saveSummary();
            return;
        }

        // colorCount等于detail中image的数量
        File file = AchieveFileUtil.getAchieveFile(UserManager.getUserId(), achieveId,
                "detail", true);
        if (file==null) {
            return;
        }
        String content = AchieveFileUtil.readLineAt(file, -1);
        if (content.length() == 0) {
            return;
        }
        // Example: lines "image=a;", "image=news;" and "image=b;" leave two kept lines, so the
        // count becomes 2 and the detail file is rewritten with them.
        String[] sub = content.split("\n");
        StringBuilder builder = new StringBuilder();
        // 去除news背景
        boolean newsRemoved = false;
        int newCount = 0;
        for (String s : sub) {
            if (s.contains("news") || s.contains("bonus")) {
                newsRemoved = true;
                continue;
            }
            if (newCount > 0) {
                builder.append('\n');
            }
            builder.append(s);
            newCount++;
        }
        // If no line mentioned "news" or "bonus", neither file is changed and the given count is
        // not used.
        if (!newsRemoved) {
            return;
        }
        progress.setColorCount(newCount);
        progress.saveSummary();

        if (newCount == 0) {
            // When every line was removed, the detail file is deleted.
            file.delete();
        } else {
            AchieveFileUtil.writeText(file.getAbsolutePath(), builder.toString(), false);
        }
    }

    private AchieveJson.Data buildPayloadList(boolean fade, List<String> coloredItems) {
        File file = AchieveFileUtil.getAchieveFile(AchieveManager.getInstance().getUserId(),
                achieveId, "detail", true);
        if (file ==null) {
            return null;
        }
        // Detail lines are only read when no items were passed in and fade is false.
        if (coloredItems == null || coloredItems.size() == 0) {
            if (!fade) {
                if (type == 0) {
                    // type==0, item格式为image=xx;
                    coloredItems = AchieveFileUtil.readKeyValues(file, "image=");
                } else {
                    coloredItems = AchieveFileUtil.readKeyValues(file, "category=");
                }
            }
        }
        int tagCount = coloredItems == null ? 0 : coloredItems.size();
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (int i = 0; i < tagCount; i++) {
            if (i > 0) {
                builder.append(',');
            }
            String s = coloredItems.get(i);
            // Only an item exactly equal to "news" is swapped for the base id.
            if (s.equals("news")) {
                // news is reported as the base id
                s = ChannelIds.getBaseId();
            }
            builder.append("\"" + s + "\"");
        }
        builder.append("]");
        AchieveJson.Data data = new AchieveJson.Data();
        // Image mode reports under "images"; every other type reports under "categories".
        data.add(type == 0? "images": "categories", builder.toString(), 10);
        return data;
    }

    public void applyServerResponse(JSONObject root, int clientClaimPeriod, int clientCount) {
        // A missing claim_period reads as -1, and a server value above the client's is capped to
        // it, so a claim never moves past what the client knows.
        int claimPeriod = JsonUtils.getInt(root, "claim_period", -1);
        if (claimPeriod > clientClaimPeriod) {
            claimPeriod = clientClaimPeriod;
        }
        setClaimPeriod(claimPeriod);
        JSONObject data = root.optJSONObject("data");
        // Without data or the array, the method returns after only updating the in-memory claim
        // period; the summary file is not rewritten.
        if (data == null) {
            return;
        }
        int clientCountEmergency = clientCount;
        JSONArray images = data.optJSONArray(type == 0 ? "images" : "categories");
        if (images == null) {
            return;
        }
        int imageCount = images.length();
        StringBuilder imageBuilder = new StringBuilder();
        int count = 0;
        String start = type == 0 ? "image=" : "category=";
        String[] idList = getIdList();
        for (int i = 0; i < imageCount; i++) {
            String str = images.optString(i);
            // Each array string may hold several entries separated by ";". Example:
            // "image=a;image=b" gives a and b; "foo=x;bar" skips "foo=x" and keeps "bar" as is.
            String[] sub = str.split(";");
            int subCount = sub == null ? 0 : sub.length;
            for (int j = 0; j < subCount; j++) {
                String currSub = sub[j];
                int index = currSub.indexOf(start);
                if (index >= 0) {
                    currSub = currSub.substring(index + start.length());
                } else if (currSub.indexOf('=') > 0) {
                    // 过滤掉非image=xxx的字段
                    continue;
                }
                // This check applies only to type 1; other category types keep every parsed value.
                if (type == 1) {
                    // 过滤掉非系统设置的category
                    if (currSub.equals(ChannelIds.getBaseId())
                            || currSub.equals("bonus")
                            || !containsId(idList, currSub)
                    ) {
                        continue;
                    }
                }
                // 再加入列表中
                if (count > 0) {
                    imageBuilder.append('\n');
                }
                imageBuilder.append(start);
                imageBuilder.append(currSub);
                imageBuilder.append(';');
                count++;
            }
        }
        // The client count wins when the periods agree or when the server lists more items.
        // Example: client count 6, server lists 8, giving 6; with different periods and 4 listed,
        // 4 is kept.
        if (claimPeriod == clientClaimPeriod || count > clientCountEmergency) {
            // 不是同一个周期条时，需要检测数量
            count = clientCountEmergency;
        }
        setColorCount(count);
        saveSummary();
        File file = AchieveFileUtil.getAchieveFile(AchieveManager.getInstance().getUserId(),
                achieveId, "detail", true);
        if (file ==null) {
            return;
        }
        // The detail file is replaced with the parsed lines, so an empty server array leaves it
        // empty.
        AchieveFileUtil.writeText(file.getAbsolutePath(), imageBuilder.toString(), false);
    }
}
