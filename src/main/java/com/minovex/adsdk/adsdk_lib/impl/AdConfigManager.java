/*
 * Loads the ad SDK configuration from JSON and owns what it produces: platform adapters held in a
 * PlatformRegistry, and the list of ADGroupSet placements. initAdPlatform fills both. It
 * configures adapters from platformCfg, then picks a placements array, either an A/B variant key
 * or the default "placements". It parses each entry into a group set that gets a back-reference to
 * this manager, and finally sends an adsdk_init event. Task-id queries, activity pause/resume and
 * release are then fanned out to the sets and adapters. A shared RefreshTimer is started by
 * onGroupSetUpdated, paused and resumed with the activity, and stopped on release.
 */
package com.minovex.adsdk.adsdk_lib.impl;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.minovex.adsdk.adsdk_lib.AdSdkConfig;
import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.impl.util.JsonUtils;
import com.minovex.adsdk.adsdk_lib.notify.ADConfigUtils;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.minovex.adsdk.adsdk_lib.notify.IADGroupSet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigManager extends AdSdkManager {
    // 广告组
    private List<ADGroupSet> groupSets = new ArrayList<ADGroupSet>();

    // 各种广告平台的实现
    private PlatformRegistry adapterRegistry = new PlatformRegistry();
    /**
     * Shared timer: started by onGroupSetUpdated, paused or resumed in onActivityChanged, stopped
     * in onRelease.
     */
    private RefreshTimer showTracker = new RefreshTimer();

    private boolean configLoaded = false;

    /**
     * Hands out the timer field itself, so callers act on the same instance this manager starts
     * and stops.
     */
    public RefreshTimer releaseForReload() {
        return showTracker;
    }

    private void registerGroupSet(ADGroupSet set) {
        // The back-reference is set before the set becomes reachable through groupSets. Sets are
        // only appended and only onRelease empties the list, so a second load without release adds
        // to the earlier sets.
        set.setConfigManager(this);
        groupSets.add(set);
    }

    /**
     * Reports the flag as 1 or 0 rather than as a boolean.
     */
    public int getConfigLoaded() {
        return configLoaded ? 1 : 0;
    }

    // 这里参数可能是 data's object or root object
    @Override
    public Boolean initAdPlatform(String json) {
        try {
            JSONObject jsonRoot = new JSONObject(json);

            // opt returns null when there is no "data" key, and then the root itself is the data
            // object; a "data" value that is not an object throws ClassCastException, caught
            // below.
            JSONObject jsonData = (JSONObject) jsonRoot.opt("data");
            if (jsonData == null) jsonData = jsonRoot;

            // If anything throws, configLoaded keeps its previous value, which is false after
            // construction or after onRelease.
            configLoaded = applyConfig(jsonData);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return Boolean.valueOf(configLoaded);
    }

    private boolean applyConfig(JSONObject jData) {
        // Adapters are configured before any placement is parsed; a missing platformCfg array is
        // ignored.
        parseAdapters(JsonUtils.getJSONArray(jData, "platformCfg"));

        String configName = JsonUtils.getString(jData, "configName", "unknown");
        setUserProperty("configName", configName);

        ABTestManager.setConfigName(configName);

        ///////////////// ab test
        rollSample();
        // A missing sample_size falls back to 10000.
        setSampleRate(JsonUtils.getInt(jData, "sample_size", 10000));

        int configVersion = JsonUtils.getInt(jData, "configVersion", 0);
        ABTestManager.setConfigVersion(configVersion);
        String placementKeyName = null;
        JSONArray jPlacements = null;
        // ab test
        if (ABTestManager.hasValidAbVersion(jData)) {
            // updateAbVersion returning false forces a fresh variant choice; otherwise the saved
            // variant name is checked against this config.
            boolean resetAbTest = !ABTestManager.updateAbVersion(jData);

            // check 保存的placement name是否还有效
            if (!resetAbTest) {
                String abPlacementVersionName = ABTestManager.getAbName(null);
                if (!TextUtils.isEmpty(abPlacementVersionName)) {
                    AdLog.logMessage("[abTest]placement name = " + abPlacementVersionName);
                    placementKeyName = abPlacementVersionName;
                    jPlacements = JsonUtils.getJSONArray(jData, placementKeyName);
                }
                // The saved name is kept only if this config still has an array under that key.
                if (jPlacements == null) {
                    AdLog.logMessage("[abTest]无效的placement name, 重置abTest");
                    resetAbTest = true;
                }
            }

            // 保存的placement name已经无效,  需要重新选择
            if (resetAbTest) {
                String abPlacementVersionName = ABTestManager.selectVariant(jData);
                // todo 如果选择的placement name 在jData里面找不到, 需要进行报警 ?
                if (!TextUtils.isEmpty(abPlacementVersionName)) {
                    AdLog.logMessage("[abTest]reset placement name = " + abPlacementVersionName);
                    placementKeyName = abPlacementVersionName;
                    jPlacements = JsonUtils.getJSONArray(jData, placementKeyName);
                }
            }
        }

        // 找不到就用默认的placement name
        if (jPlacements == null) {
            placementKeyName = "placements";
            jPlacements = JsonUtils.getJSONArray(jData, placementKeyName);
        }

        if (jPlacements != null) {
            AdLog.logMessage("parse jPlacements " + placementKeyName);
            try {
                int count = jPlacements.length();
                for (int i = 0; i < count; i++) {
                    // Null results are skipped; a JSONException stops parsing of the remaining
                    // entries but keeps the sets already registered.
                    ADGroupSet set = ADGroupSet.parse((JSONObject) jPlacements.get(i));
                    if (set != null) registerGroupSet(set);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Bundle params = new Bundle();
        params.putString("configName", configName);
        params.putString("sdk_version", AdSdkConfig.getVersion());
        params.putString("config_version", configVersion + "");
        sendEvent("adsdk_init", params);

        // Success means at least one group set is registered, counting any left over from an
        // earlier load.
        return groupSets.size() > 0;
    }

    private void parseAdapters(JSONArray jPlatformCfg) {
        if (jPlatformCfg == null)
            return;

        try {
            for (int i = 0; i < jPlatformCfg.length(); i++) {
                JSONObject jItem = (JSONObject) jPlatformCfg.get(i);
                String platform = JsonUtils.getString(jItem, "platform");

                // create=true lets the registry build the adapter if it does not exist yet; a null
                // adapter is skipped, and a JSONException ends the loop for the remaining entries.
                AdPlatformAdapter adapter = getAdapter(ADConfigUtils.GetADPlatformFormString(platform), true);
                if (adapter != null)
                    adapter.parseConfig(jItem);
            }
        } catch(JSONException e) { e.printStackTrace(); }
    }

    public void onGroupSetUpdated(ADGroupSet set) {
        showTracker.start();
    }

    public AdPlatformAdapter getAdapter(ADPlatform platform, boolean create) {
        return adapterRegistry.getPlatform(platform, create);
    }

    @Override
    public IADGroupSet getAdGroupSet(String setId) {
        // Linear search returning the first set whose id equals setId; null when none matches.
        for (int i=0;i<groupSets.size();i++) {
            ADGroupSet set = groupSets.get(i);
            if (set.getId().equals(setId)) {
                return set;
            }
        }

        return null;
    }

    /**
     * Each set appends the task ids it holds for the platform; AdPlatformAdapter.getAdUnitIds
     * turns the result into its unit list.
     */
    public void collectTaskIds(ADPlatform platform, List<String> list) {
        int count = groupSets.size();
        for (int i=0;i<count;i++)
            groupSets.get(i).collectTaskIds(platform, list);
    }

    @Override
    public void onRelease() {
        // Sets are released before the list is cleared, then the adapters and the timer; the
        // loaded flag drops so getConfigLoaded reports 0.
        for (int i=0;i<groupSets.size();i++) {
            groupSets.get(i).release();
        }
        groupSets.clear();

        adapterRegistry.release(this);
        showTracker.stop();
        configLoaded = false;
    }

    ArrayList<ADPlatform> enabledPlatforms;
    /**
     * The list is created on first use.
     */
    protected void addPlatform(ADPlatform platform) {
        if (enabledPlatforms == null) enabledPlatforms = new ArrayList<ADPlatform>();
        enabledPlatforms.add(platform);
    }

    @Override
    public void onActivityChanged(Activity activity, boolean isPause) {
        // A pause pauses the tracker, and a resume resumes it.
        if (isPause) {
            showTracker.pause();
        } else {
            showTracker.resume();
        }

        // Only the first set that is showing receives the event, and the early return then skips
        // the adapter dispatch; when none is showing, adapters get it with show = !isPause.
        int count = groupSets.size();
        for (int i=0;i<count;i++) {
            ADGroupSet set = groupSets.get(i);
            if (set.IsShowing()) {
                set.onActivityChanged(activity, isPause);
                return;
            }
        }

        adapterRegistry.dispatchActivity(activity, !isPause);
    }
}
