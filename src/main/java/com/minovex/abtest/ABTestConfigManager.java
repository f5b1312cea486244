/*
 * Builds and caches one ABTestScheme per process from one of three sources: a config JSON read
 * from the disk cache or the bundled asset, remote settings held in AbTestState, or a progress
 * value used when no JSON could be read. The scheme lives in the static schemeCache, so whichever
 * load call runs first sets it, and later load calls return it unchanged unless
 * loadSchemeFromSettings sees a different config version. Field values come from
 * ConfigValueParser, which is created lazily before either parse path. After a settings or
 * progress load, each reported key is queued with Analytics.runWhenInitialized so it is logged
 * once analytics is ready.
 */
package com.minovex.abtest;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.debug.log.Logger;
import com.minovex.abtest.model.AbTestPrefStorage;
import com.minovex.abtest.model.AbTestState;
import com.minovex.abtest.util.AssetReader;
import com.minovex.abtest.util.DiskCache;
import com.minovex.analytics.Analytics;
import com.minovex.library.base.PrefsUtils;

import org.json.JSONObject;

public class ABTestConfigManager {
    /**
     * Shared by every load method and by the progress report callbacks; a load method fills it
     * only when it is null, and only loadSchemeFromSettings replaces an existing one.
     */
    private static ABTestScheme schemeCache;
    private static volatile ABTestConfigManager sInstance;
    /**
     * Created on first use by ensureParser, which both buildScheme and parseLocalScheme call
     * before reading any value.
     */
    private ConfigValueParser parser = null;

    private ABTestConfigManager() {
    }

    /**
     * The volatile field and the second null check inside the lock keep two racing threads from
     * each creating an instance.
     */
    public static ABTestConfigManager getInstance() {
        if (sInstance == null) {
            synchronized (ABTestConfigManager.class) {
                if (sInstance == null) {
                    sInstance = new ABTestConfigManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns the cache as it stands and never loads, so it is null until one of the load methods
     * has run; the context is not used.
     */
    @Deprecated
    public ABTestScheme getScheme(Context context) {
        return schemeCache;
    }

    /**
     * Sources are tried in a fixed order: the existing cache, then the local JSON, then a progress
     * scheme from the stored user group id. parseLocalScheme returns a scheme whenever any JSON
     * parsed, so the progress path runs only when neither the disk cache nor the asset yields
     * valid JSON.
     */
    public ABTestScheme loadScheme(Context context) {
        if (schemeCache != null) {
            return schemeCache;
        }
        schemeCache = parseLocalScheme(context);
        if (schemeCache != null) {
            return schemeCache;
        }
        AbTestPrefStorage at = new AbTestPrefStorage();
        int pId = at.getUserGroupId(context);

        // schemeCache is null at this point, so loadSchemeByProgress does not return early and its
        // analytics reports get queued.
        schemeCache = loadSchemeByProgress(pId);

        return schemeCache;
    }

    /**
     * Returns the cache untouched when one exists, so a progress value only matters for the first
     * load in the process.
     */
    public ABTestScheme loadSchemeByProgress(int progress) {
        if (schemeCache != null) {
            return schemeCache;
        }
        //通过进度分配实验值
        schemeCache = ImageGroupHelper.schemeForProgress(progress);

        // 分析打点
        Analytics.runWhenInitialized(this::reportCenterMapLocal);
        // These callbacks read schemeCache when they run, not now, so if loadSchemeFromSettings
        // replaces the cache before analytics is ready they report the newer scheme.
        Analytics.runWhenInitialized(this::reportImageGroupNum);
        Analytics.runWhenInitialized(this::reportInterInterval);
        Analytics.runWhenInitialized(this::reportInterStart);
        Analytics.runWhenInitialized(this::reportGuideNewUser);
        Analytics.runWhenInitialized(this::reportCountGuidePic);
        Analytics.runWhenInitialized(this::reportAdsFree);
        Analytics.runWhenInitialized(this::reportColoredPic);
        Analytics.runWhenInitialized(this::reportNewDaily);
        Analytics.runWhenInitialized(this::reportMotivJigsaw);
        Analytics.runWhenInitialized(this::reportTiktok);
        return schemeCache;
    }


    /**
     * Each report helper in this group reads the static cache at call time and logs the value
     * under its config key; int values go out as decimal text because isLetter is false.
     */
    private void reportCenterMapLocal() {
        reportIntConfig("create_centermap_by_local", schemeCache.createCenterByLocal, false);
    }

    private void reportImageGroupNum() {
        reportStringConfig("imageGroupNum", schemeCache.imageGroupNum);
    }

    private void reportInterInterval() {
        reportIntConfig("interInterval", schemeCache.interInterval, false);
    }

    private void reportInterStart() {
        reportIntConfig("interStart", schemeCache.interStart, false);
    }

    private void reportGuideNewUser() {
        reportStringConfig("guideNewUser", schemeCache.guideNewUser);
    }

    private void reportCountGuidePic() {
        reportIntConfig("countGuidePic", schemeCache.countGuidePic, false);
    }

    private void reportAdsFree() {
        reportStringConfig("adsFree", schemeCache.adsFree);
    }

    private void reportColoredPic() {
        reportStringConfig("coloredpic", schemeCache.coloredPic);
    }

    private void reportNewDaily() {
        reportStringConfig("newdaily", schemeCache.newDaily);
    }

    private void reportMotivJigsaw() {
        reportStringConfig("motiv_Jigsaw", schemeCache.jigsaw);
    }

    private void reportTiktok() {
        reportStringConfig("tiktok", schemeCache.tiktok);
    }

    /**
     * A null settings object returns whatever is cached, possibly null. Otherwise the cache is
     * reused only when its configId equals the settings' config version: a scheme from the local
     * JSON keeps configId "" and is rebuilt once settings report, say, "v2", while a null version
     * never matches and always forces a rebuild.
     */
    public ABTestScheme loadSchemeFromSettings(Context context, AbTestState settings) {
        if (settings == null) {
            if (schemeCache != null) {
                return schemeCache;
            }
            return null;
        }
        if (schemeCache != null && schemeCache.configId.equals(settings.getConfigVersion())) {
            return schemeCache;
        }

        schemeCache = buildScheme(context, settings);
        return schemeCache;
    }

    /**
     * Group values fall back to the asset JSON and then to 0, string values fall back to the asset
     * only when the flag is true (not for adsFree), and completeExit defaults to 1 without an
     * asset lookup.
     */
    private ABTestScheme buildScheme(Context context, AbTestState settings) {
        ensureParser();
        ABTestScheme data = new ABTestScheme();
        data.configId = settings.getConfigVersion();
        // Normalising a missing version to "" keeps configId non-null, so the equals call in
        // loadSchemeFromSettings cannot dereference null on a later comparison.
        if (TextUtils.isEmpty(data.configId)) {
            data.configId = "";
        }
        data.createCenterByLocal = parser.getGroupValue(context, settings, "create_centermap_by_local");
        data.imageGroupNum = resolveImageGroupNum(context, settings);
        data.interStart = parser.getGroupValue(context, settings, "interStart");
        data.interInterval = parser.getGroupValue(context, settings, "interInterval");
        data.countGuidePic = parser.getGroupValue(context, settings, "countGuidePic");
        data.guideNewUser = parser.getStringValue(context, settings, "guideNewUser", true);
        data.adsFree = parser.getStringValue(context, settings, "adsFree", false);
        data.showUpdates = parser.getShowUpdates(settings, "latestVersion");
        data.coloredPic = parser.getStringValue(context, settings, "coloredpic", true);
        data.newDaily = parser.getStringValue(context, settings, "newdaily", true);
        data.jigsaw = parser.getStringValue(context, settings, "motiv_Jigsaw", true);
        data.tiktok = parser.getStringValue(context, settings, "tiktok", true);
        data.retentionDays = parser.getGroupValue(context, settings, "retentionDays");
        data.finishedPics = parser.getGroupValue(context, settings, "finishedPics");
        data.completeExit = parser.getIntValue(context, settings, "completeExit", 1);

        // The lambdas capture this local scheme rather than the static cache, so the queued
        // reports log the values built here even if the cache is replaced before analytics starts.
        Analytics.runWhenInitialized(() -> reportCenterMapLocalScheme(data));
        Analytics.runWhenInitialized(() -> reportImageGroupNumScheme(data));
        Analytics.runWhenInitialized(() -> reportInterIntervalScheme(data));
        Analytics.runWhenInitialized(() -> reportInterStartScheme(data));
        Analytics.runWhenInitialized(() -> reportGuideNewUserScheme(data));
        Analytics.runWhenInitialized(() -> reportCountGuidePicScheme(data));
        Analytics.runWhenInitialized(() -> reportAdsFreeScheme(data));
        Analytics.runWhenInitialized(() -> reportColoredPicScheme(data));
        Analytics.runWhenInitialized(() -> reportNewDailyScheme(data));
        Analytics.runWhenInitialized(() -> reportMotivJigsawScheme(data));
        Analytics.runWhenInitialized(() -> reportTiktokScheme(data));

        // Persisted only for legacy users and only when nothing is stored yet, so the first
        // resolved group sticks and resolveImageGroupNum returns it on later builds.
        ImageGroupHelper.saveLocalGroupNum(data.imageGroupNum);
        return data;
    }

    private void reportCenterMapLocalScheme(ABTestScheme data) {
        reportIntConfig("create_centermap_by_local", data.createCenterByLocal, false);
    }

    private void reportImageGroupNumScheme(ABTestScheme data) {
        reportStringConfig("imageGroupNum", data.imageGroupNum);
    }

    private void reportInterIntervalScheme(ABTestScheme data) {
        reportStringConfig("interInterval", data.interInterval + "");
    }

    private void reportInterStartScheme(ABTestScheme data) {
        reportStringConfig("interStart", data.interStart + "");
    }

    private void reportGuideNewUserScheme(ABTestScheme data) {
        reportStringConfig("guideNewUser", data.guideNewUser);
    }

    private void reportCountGuidePicScheme(ABTestScheme data) {
        reportIntConfig("countGuidePic", data.countGuidePic, false);
    }

    private void reportAdsFreeScheme(ABTestScheme data) {
        reportStringConfig("adsFree", data.adsFree);
    }

    private void reportColoredPicScheme(ABTestScheme data) {
        reportStringConfig("coloredpic", data.coloredPic);
    }

    private void reportNewDailyScheme(ABTestScheme data) {
        reportStringConfig("newdaily", data.newDaily);
    }

    private void reportMotivJigsawScheme(ABTestScheme data) {
        reportStringConfig("motiv_Jigsaw", data.jigsaw);
    }

    private void reportTiktokScheme(ABTestScheme data) {
        reportStringConfig("tiktok", data.tiktok);
    }

    private void reportStringConfig(String key, String value) {
        Analytics.AbTestEvents.logAbTest(key, value);
    }

    /**
     * With isLetter false the number is logged as its decimal text, for example 30 becomes "30".
     * With isLetter true, 0, 1 and 2 map to "a", "b" and "c", and any other value logs nothing.
     */
    private void reportIntConfig(String key, int value, boolean isLetter) {
        if (!isLetter) {
            Analytics.AbTestEvents.logAbTest(key, value + "");
            return;
        }

        if (value == 0) {
            Analytics.AbTestEvents.logAbTest(key, "a");
        } else if (value == 1) {
            Analytics.AbTestEvents.logAbTest(key, "b");
        } else if (value == 2) {
            Analytics.AbTestEvents.logAbTest(key, "c");
        }
    }

    /**
     * The value is stored even when empty, which turns the override off because readers skip empty
     * strings; a non-empty value also patches the live cache so callers see it without a reload.
     */
    public void setHardcodeGroupNum(String groupNum) {
        PrefsUtils.putString("abtest_hardcode_group_num", groupNum);
        if (!TextUtils.isEmpty(groupNum) && schemeCache != null) {
            schemeCache.imageGroupNum = groupNum;
        }
    }

    /**
     * Precedence runs: hardcoded override, then "a" for older users whose tag lies outside 80 to
     * 89, then the persisted local value, then the config parameter with asset fallback. For
     * example, an older user with tag 85 skips the second rule and gets the stored value if one
     * exists.
     */
    private String resolveImageGroupNum(Context context, AbTestState settings) {
        String hard = PrefsUtils.getString("abtest_hardcode_group_num");
        if (!TextUtils.isEmpty(hard)) {
            return hard;
        }

        int userTag = settings.getUserTag();
        if (settings.isOlderUser() && (userTag < 80 || userTag >= 90)) {
            return "a";
        }

        String local = ImageGroupHelper.loadLocalGroupNum();
        if (!TextUtils.isEmpty(local)) {
            return local;
        }

        return parser.getStringValue(context, settings, "imageGroupNum", true);
    }

    /**
     * Unwraps a nested "data" object when present, then returns true as soon as one listed key has
     * a non-empty string value. Any exception, such as a null config, yields false.
     */
    public boolean hasAnyConfigValue(JSONObject config) {
        try {
            JSONObject data = config.optJSONObject("data");
            if (data != null) {
                config = data;
            }
            String[] keys = {
                    "imageGroupNum",
                    "create_centermap_by_local",
                    "interInterval",
                    "interStart",
                    "guideNewUser",
                    "countGuidePic",
                    "coloredpic",
                    "newdaily",
                    "motiv_Jigsaw",
                    "tiktok"
            };
            for (String key : keys) {
                if (!TextUtils.isEmpty(config.optString(key))) {
                    return true;
                }
            }
            return false;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Prefers the disk cache and falls back to the bundled abtest_config.json asset only when the
     * cached text fails to parse, including when it is null; returns null when both fail.
     */
    private JSONObject readCacheConfig(Context context) {
        String json = DiskCache.readDiskCache(context);
        JSONObject cacheJson = null;
        try {
            cacheJson = new JSONObject(json);
        } catch (Exception e) {
            Logger.d("getCacheConfig error, json = " + json);
            e.printStackTrace();
        }
        if (cacheJson != null) {
            return cacheJson;
        }

        json = AssetReader.readAsset(context, "abtest_config.json");
        try {
            cacheJson = new JSONObject(json);
        } catch (Exception ignored) {
        }
        return cacheJson;
    }

    /**
     * Builds a scheme straight from the JSON object without remote settings: configId stays ""
     * from the constructor, unparsable group values become 0, completeExit defaults to 1, and
     * nothing is reported or persisted.
     */
    private ABTestScheme parseLocalScheme(Context context) {
        ensureParser();
        JSONObject config = readCacheConfig(context);
        if (config == null) {
            return null;
        }

        ABTestScheme data = new ABTestScheme();
        data.createCenterByLocal = parser.getGroupValueFromJson(config, "create_centermap_by_local");

        // The hardcoded group number wins over the JSON value here as well, the same rule
        // resolveImageGroupNum applies.
        String hardcode = PrefsUtils.getString("abtest_hardcode_group_num");
        if (!TextUtils.isEmpty(hardcode)) {
            Log.w("AbTest", "use hardcode image group number " + hardcode);
            data.imageGroupNum = hardcode;
        } else {
            data.imageGroupNum = parser.getRawStringFromJson(config, "imageGroupNum");
        }

        data.interStart = parser.getGroupValueFromJson(config, "interStart");
        data.interInterval = parser.getGroupValueFromJson(config, "interInterval");
        data.countGuidePic = parser.getGroupValueFromJson(config, "countGuidePic");
        data.guideNewUser = parser.getRawStringFromJson(config, "guideNewUser");
        data.adsFree = parser.getRawStringFromJson(config, "adsFree");
        data.showUpdates = parser.getShowUpdatesFromJson(config, "latestVersion");
        data.coloredPic = parser.getRawStringFromJson(config, "coloredpic");
        data.newDaily = parser.getRawStringFromJson(config, "newdaily");
        data.jigsaw = parser.getRawStringFromJson(config, "motiv_Jigsaw");
        data.tiktok = parser.getRawStringFromJson(config, "tiktok");
        data.retentionDays = parser.getGroupValueFromJson(config, "retentionDays");
        data.finishedPics = parser.getGroupValueFromJson(config, "finishedPics");
        data.completeExit = parser.getIntValueFromJson(config, "completeExit", 1);

        return data;
    }

    /**
     * Both parse paths call this first, so parser is non-null whenever they use it.
     */
    private void ensureParser() {
        if (parser == null) {
            parser = new ConfigValueParser();
        }
    }
}
