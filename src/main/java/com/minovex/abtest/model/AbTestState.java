/*
 * Holds one user's A/B test state: group id, stored user tag, config JSON and its version.
 * loadConfig fixes the group id first, by a random draw for legacy users or from stored prefs.
 * loadCachedConfig then fills the config from the disk cache, or, for older users with no cache,
 * sets the manager's progress from the user tag. ABTestInitTask calls these in that order and may
 * later overwrite the config and version from the network. getConfigParam returns the default
 * until a config is set.
 */
package com.minovex.abtest.model;

import android.content.Context;
import android.text.TextUtils;

import com.minovex.abtest.ABTestConfigManager;
import com.minovex.abtest.ABTestManager;
import com.minovex.abtest.ImageGroupHelper;
import com.minovex.abtest.util.AssetReader;
import com.minovex.abtest.util.ConfigParser;
import com.minovex.abtest.util.DiskCache;
import com.minovex.adsdk.adsdk_lib.impl.util.JsonUtils;
import com.minovex.data.usage.AppUsageTracker;

import java.util.Random;

import org.json.JSONObject;

public class AbTestState {
	private String groupId;
	private int userTag;
	private JSONObject config;
	private String configVersion;
	private String configJson;
	// 旧用户，标识只用来统计
	private boolean olderUser;

	public AbTestState() {

	}

	public void setOlderUser(boolean olderUser) {
		this.olderUser = olderUser;
	}

	public boolean isOlderUser() {
		return olderUser;
	}

    public String getConfigVersion() {
        return configVersion;
    }

    /**
     * Does nothing once groupId is set, so repeated calls keep the first id for the life of this
     * object.
     */
    public void loadConfig(Context context) {
		if (TextUtils.isEmpty(this.groupId)) {
		    if (AppUsageTracker.isLegacyUser()) {
                randomizeGroupId(context);
            } else {
				// Must run before readStoredGroupId, which falls back to userTag.
				readStoredUserTag(context);
				readStoredGroupId(context);
				//只有新用户 && 第一次的时候，groupId才有可能等于-1
				if ("-1".equals(this.groupId) || TextUtils.isEmpty(this.groupId)) {
					randomizeGroupId(context);
				}
			}
		}
	}

    private void randomizeGroupId(Context context) {
        // Draws a value from 0 to 999 and stores it, so later launches read the same group back.
        int id = new Random().nextInt(1000);
        groupId = String.valueOf(id);
        new AbTestPrefStorage().setUserGroupId(context, Integer.parseInt(groupId));
    }

    private void readStoredGroupId(Context context) {
        // Example: stored group -1 with stored tag 42 gives groupId "42", which is then saved as
        // the group id.
        groupId = "" + new AbTestPrefStorage().getUserGroupId(context);
        if(groupId.equals("-1")){
            groupId = "" + userTag;
            new AbTestPrefStorage().setUserGroupId(context, userTag);
        }
    }

    private int readStoredUserTag(Context context) {
        userTag = new AbTestPrefStorage().getUserTag(context);
        return userTag;
    }


	/**
	 * Returns true when the cached text parses, or for older users with no cache, who take their
	 * group from the tag.
	 */
	boolean loadCachedConfig(Context context) {
		boolean useLocal;

		String localCacheConfig = DiskCache.readDiskCache(context);
		if (TextUtils.isEmpty(localCacheConfig)) {
			//没有本地配置
			//老用户直接使用本地分组
			if (olderUser) {
				useLocal = applyUserTagGroup();
			} else {
				//新用户，先拉网络
				useLocal = false;
			}
		} else {
			useLocal = applyConfig(context, localCacheConfig);
		}

		return useLocal;
	}


    /**
     * Uses the same validation as a network response, so a cache with version 0, a bad version or
     * no data is rejected.
     */
    private boolean applyConfig(Context context, String localCacheConfig) {
        JSONObject localConfig = ConfigParser.parseConfig(localCacheConfig);
        boolean useLocal;
        if (localConfig == null) {
            useLocal = false;
        } else {
            setConfigVersion(localConfig.optString("configVersion"));
            setConfig(localConfig.optJSONObject("data"));
            useLocal = true;
            ABTestManager.getInstance().loadConfig(context);
            ABTestConfigManager.getInstance().loadScheme(context);
        }

        return useLocal;
    }

    /**
     * Example: userTag -1 and groupId "357" set progress 357; a stored tag of 5 sets 5.
     */
    private boolean applyUserTagGroup() {
        int groupColor = userTag;
        if (groupColor == -1) {
            //如果没有本地缓存tag，沿用动态生成的progress
            groupColor = Integer.parseInt(groupId);
        }
        ABTestManager.getInstance().setProgress(groupColor);
        return true;
	}

	/**
	 * Uses the whole asset object as the config, not a nested "data" field, and marks its version
	 * as "0".
	 */
	public boolean applyAssetConfig(Context context) {

        String assetConfig = readAssetConfig(context);
        JSONObject rawObj = ConfigParser.parseJson(assetConfig);

		if (rawObj == null) {
			return false;
		}
		setConfigVersion("0");
		setConfig(rawObj);
		ABTestManager.getInstance().loadConfig(context);
		return true;
	}

    public void saveConfigCache(AbTestOptions options, String raw) {
        DiskCache.writeDiskCache(options.getContext(), raw);
    }


	public String getGroupId() {
		return groupId;
	}

	public int getUserTag() {
		return userTag;
	}

	/**
	 * Caches the text, so the asset is read only once; a null result is retried on the next call.
	 */
	public String readAssetConfig(Context context) {
		if (TextUtils.isEmpty(configJson)) {
			configJson = AssetReader.readAsset(context, "abtest_config.json");
		}

		return configJson;
	}

    public String getConfigParam(String key, String defaultValue) {
        if (config == null) {
            return defaultValue;
        }

        // A null config returns defaultValue before JsonUtils is called.
        return JsonUtils.getString(config, key, defaultValue);
    }

    public void setConfig(JSONObject config) {
        this.config = config;
    }

    public void setConfigVersion(String configVersion) {
        this.configVersion = configVersion;
    }
}
