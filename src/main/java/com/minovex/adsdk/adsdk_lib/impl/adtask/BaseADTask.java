/*
 * Base for one ad-unit request task: a factory builds a configured subclass from a JSON entry, and
 * the task then runs its own load lifecycle while reporting each outcome to its owning AdGroup.
 * startRequest initialises the platform adapter, then doRequest applies any retry interval, starts
 * an optional timeout watch with ExpiryScheduler and hands off to the subclass doLoad. Subclasses
 * report back through onLoaded, fail or failWithCode; a failure cancels the watch and the load,
 * reports to the host, and then either retries through doRequest or settles in E_FAIL. The state
 * moves from None to Requesting to S_OK, turns into Expire lazily when read, and becomes Dirty
 * once shown; a test array of result codes can replace real outcomes request by request.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask;

import android.app.Activity;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.impl.AdConfigManager;
import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.AdPlatformAdapter;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.ExpiryScheduler;
import com.minovex.adsdk.adsdk_lib.impl.error.ErrorTextParser;
import com.minovex.adsdk.adsdk_lib.impl.util.BooleanHolder;
import com.minovex.adsdk.adsdk_lib.impl.util.JsonUtils;
import com.minovex.adsdk.adsdk_lib.notify.ADConfigUtils;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.minovex.adsdk.adsdk_lib.notify.ADType;
import com.minovex.adsdk.adsdk_lib.notify.ErrorCode;
import com.minovex.adsdk.adsdk_lib.notify.IADGroup;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseADTask implements ExpiryScheduler.Listener, IADTask {
	protected static String LOG_INDENT = "\t\t";
	/* Fields ---------------------------------------------------------------------- */
	private ADTask_State state = ADTask_State.None;
	protected ADPlatform platform = ADPlatform.None;
	protected String adUnitId = "";
	/**
	 * Built once in the constructor and used as the prefix of every log line for this task.
	 */
	private String taskKey = "";
	protected ADType adType = ADType.None;
	protected AdGroup host = null;
	protected long requestTime = 0L;
	/**
	 * Set in onLoaded and compared in isExpired against expireSeconds.
	 */
	protected long loadTime = 0L;
	/**
	 * Nonzero only between a recorded failure and the next accepted request; doRequest uses it for
	 * the retry gate and then clears it.
	 */
	protected long failTime = 0L;
	protected int retryCount = 0;
	protected int timeoutSeconds = 0;
	protected int expireSeconds = 0;
	public int priority = 0;
	public int weight = 0;
	/**
	 * Exposed through isStopWhenNoFill; createTask sets it true only when the config value equals
	 * 1.
	 */
	boolean stopWhenNoFill = true;
	/** 请求失败的信息 */
	FailInfo failInfo = new FailInfo();
	/* 测试字段 ---------------------------------------------------------------------- */
	int requestCount = 0;
	/**
	 * Mock outcomes indexed by request number, filled by parseResultCodes from the imateResult
	 * array; null means every request runs normally.
	 */
	int[] resultCodes = null;
	/* Instance Functions ---------------------------------------------------------------------- */

	public BaseADTask(
		AdGroup host,
		ADPlatform platform,
		String adUnitId
	) {
		this.host = host;
		this.platform = platform;
		this.adUnitId = adUnitId;
		// For a group set named main, this gives main/<platform string>/<adUnitId>.
		this.taskKey = host.getGroupSet().getName() + "/" + ADConfigUtils.GetADPlatformString(platform) + "/" + adUnitId;
	}

	public String getTaskKey() {
		return this.taskKey;
	}

	public int getWeight() {
		return weight;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public int getPriority() {
		return priority;
	}

	public AdGroup getHost() {
		return host;
	}

	public ADType getAdType() {
		return adType;
	}

	@Override
	public ADPlatform GetADPlatform() {
		return platform;
	}

	/* Factory Functions ---------------------------------------------------------------------- */
	public static BaseADTask createTask(
		AdGroup host,
		JSONObject taskJsonInfo
	) {
		// AdUnitPlatform
		String platformName = JsonUtils.getString(taskJsonInfo, "adUnitPlatform");
		// Returning null drops this config entry, and the same holds below for an unknown
		// platform, a disabled entry, an empty unit id or no factory result.
		if(platformName == null) {
			AdLog.logMessage(LOG_INDENT + "广告平台配置错误!");
			return null;
		}
		ADPlatform platform = ADConfigUtils.GetADPlatformFormString(platformName);
		if(platform == ADPlatform.None || platform == ADPlatform.Other) {
			AdLog.logMessage(LOG_INDENT + "未知的广告平台 : " + platformName);
			return null;
		}
		// A missing adEnable key counts as enabled.
		if(!JsonUtils.getBoolean(taskJsonInfo, "adEnable", true)) return null;
		// AdUnitId
		String adUnitId = JsonUtils.getString(taskJsonInfo, "adUnitId");
		if(adUnitId.length() == 0) return null;
		// AdType
		ADType adType = ADConfigUtils.GetADTypeFormString(JsonUtils.getString(taskJsonInfo, "adType"));
		// A missing or unrecognised adType falls back to the group set's default type.
		if(adType == ADType.None) adType = host.getGroupSet().getDefaultAdType();
		// ADTask
		BaseADTask adTask = ADTaskFactory.CreateADTaskInstance(host, adType, platform, adUnitId);
		if(adTask == null) return null;
		adTask.adType = adType;
		// Defaults when keys are absent: retry 1, timeout 120, expire 1800, priority 0, weight 0.
		adTask.retryCount = JsonUtils.getInt(taskJsonInfo, "retry", 1);
		adTask.timeoutSeconds = JsonUtils.getInt(taskJsonInfo, "timeout", 120);
		adTask.expireSeconds = JsonUtils.getInt(taskJsonInfo, "expire", 1800);
		adTask.priority = JsonUtils.getInt(taskJsonInfo, "adUnitPriority", 0);
		adTask.weight = JsonUtils.getInt(taskJsonInfo, "weight", 0);
		// Any stopWhenNoFill value other than 1, such as 0, turns stopping off; an absent key
		// keeps it on.
		adTask.stopWhenNoFill = JsonUtils.getInt(taskJsonInfo, "stopWhenNoFill", 1) == 1;
		/* test */
		JSONArray resultCodes = JsonUtils.getJSONArray(taskJsonInfo, "imateResult");
		if(resultCodes != null) {
			adTask.parseResultCodes(resultCodes);
		}
		/* /test */
		return adTask;
	}

	/* 测试功能 ---------------------------------------------------------------------- */
	private void parseResultCodes(JSONArray resultCodes) {
		int count = resultCodes.length();
		for(int i=0; i<count; i++) {
			try {
				// The array is sized to the full JSON length on the first element; a JSONException
				// stops parsing and leaves the later slots at their default.
				if(this.resultCodes == null) this.resultCodes = new int[count];
				this.resultCodes[i] = (int)resultCodes.get(i);
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
		}
	}

	protected int getResultCode(int index) {
		// An index past the end, or no array at all, yields -1, which applyMockResult treats as a
		// normal request.
		return (resultCodes == null || index >= resultCodes.length) ? -1 : resultCodes[index];
	}

	/**
	 * Returns true when the subclass should go on with its real load, and false when a mock
	 * outcome replaced it, with finished set true.
	 */
	protected boolean applyMockResult(BooleanHolder finished) {
		// 0 : 失败
		// 1 : No Fill
		// 2 : 请求过于频繁
		// 3 : Server错误
		// -1: 执行正常逻辑
		int resultCode = getResultCode(requestCount - 1);
		if(resultCode == -1) {
			finished.value = false;
			return true;
		} else if (resultCode == 0) {
			// Code 0 does not call onFail; it only marks the mock request finished.
			finished.value = true;
			AdLog.logMessage(LOG_INDENT + getTaskKey() + " 模拟请求: 失败");
			return false;
		} else if (resultCode == 1) {
			onFail(ErrorCode.NotFill);
			finished.value = true;
			AdLog.logMessage(LOG_INDENT + getTaskKey() + " 模拟请求: No Fill");
			return false;
		} else if (resultCode == 2) {
			onFail(ErrorCode.Frenquent);
			finished.value = true;
			AdLog.logMessage(LOG_INDENT + getTaskKey() + " 模拟请求: Too Frenquent");
			return false;
		} else if (resultCode == 3) {
			onFail(ErrorCode.ServerError);
			finished.value = true;
			AdLog.logMessage(LOG_INDENT + getTaskKey() + " 模拟请求: Server Error");
			return false;
		} else {
			// Codes outside 0..3 behave like -1.
			finished.value = false;
			return true;
		}
	}
	/* Protected Functions ---------------------------------------------------------------------- */
	public boolean initPlatform() {
		AdConfigManager config = host.getGroupSet().getConfigManager();
		AdPlatformAdapter adapter = config.getAdapter(platform, true);
		// A platform with no adapter counts as initialised; otherwise the adapter's loadTask
		// result decides.
		return adapter == null ? true : adapter.loadTask(config);
	}

	public void startRequest() {
		AdLog.logMessage(LOG_INDENT + getTaskKey() + " 开始请求......");
		if(!initPlatform()) {
			AdLog.logMessage(LOG_INDENT + getTaskKey() + " 平台初始化失败");
			// An init failure records the fail time and ends the task in E_FAIL without any retry.
			handleFailure("平台初始化失败", false, true);
			return;
		}
		// requestTime uses the scheduler value divided by 1000, the same scale as failTime and
		// loadTime.
		requestTime = ExpiryScheduler.currentSeconds() / 1000L;
		doRequest(false);
	}

	private void doRequest(boolean isRetry) {
		// The state becomes Requesting before the retry gate, so a refused request passes through
		// it before handleFailure sets E_FAIL.
		setState(ADTask_State.Requesting);
		if(failTime > 0L) {
			int retryInterval = getRetryInterval(failInfo);
			long seconds = ExpiryScheduler.currentSeconds() / 1000L;
			// Example: failTime 100, interval 30 and current 110 give 10 < 30, so the request is
			// refused; failTime is not re-recorded, so the window still counts from 100.
			if((retryInterval > 0) && (seconds - failTime < retryInterval)) {
				String errorCodeMessage = ErrorTextParser.errorCodeMessage(getErrorCode());
				AdLog.logMessage(LOG_INDENT + getTaskKey() + " (" + errorCodeMessage + ")最小重试时间间隔: " + retryInterval + "s (当前: " + (seconds - failTime) + "s)");
				handleFailure(retryInterval + "s内不允许重试", false, false);
				return;
			}
		}
		requestCount++;
		// Clearing failTime means the gate applies again only after a new recorded failure.
		failTime = 0L;
		// No watch is set when timeoutSeconds is 0 or less, or when the host disables timeout
		// monitoring.
		if(timeoutSeconds > 0 && !host.isTimeoutMonitorDisabled()) {
			AdLog.logMessage(LOG_INDENT + getTaskKey() + " 启用超时监测: 时间" + timeoutSeconds + "s");
			setTimeoutMonitor(true);
		}
		doLoad(isRetry);
	}

	private void setTimeoutMonitor(boolean enable) {
		AdConfigManager config = host.getGroupSet().getConfigManager();
		// Without a scheduler instance, nothing is scheduled or cancelled.
		if(ExpiryScheduler.getInstance(config) == null) return;
		if(enable) {
			// The id is task_monitor plus the ad unit id, and cancel must build the same string.
			ExpiryScheduler.getInstance(config).schedule(timeoutSeconds, "task_monitor" + GetID(), this);
		} else {
			ExpiryScheduler.getInstance(config).cancel("task_monitor" + GetID());
		}
	}

	@Override
	public void onExpired(String id) {
		AdLog.logMessage(LOG_INDENT + getTaskKey() + "任务超时...............");
		setTimeoutMonitor(false);
		// 监测超时
		if(this.GetState() == ADTask_State.Requesting) {
			onRequestTimeout();
		}
	}

	public void onLoaded() {
		setTimeoutMonitor(false);
		// loadTime marks the start of the expiry window checked by isExpired.
		setState(ADTask_State.S_OK);
		loadTime = ExpiryScheduler.currentSeconds() / 1000L;
		host.onTaskLoaded(this, true);
	}

	/** 带错误码的请求失败 */
	public void failWithCode(String message, int errorCode) {
		// failInfo is one object that each failure overwrites, so getFailInfo reflects only the
		// latest failure.
		failInfo.hasErrorCode = true;
		failInfo.errorCode = errorCode;
		failInfo.message = message;
		// 检测是否重试
		handleFailure(message, checkFailInfo(failInfo), true);
	}

	public void fail(String message) {
		// Unlike failWithCode, this forces the code to 0, so reportTaskResult sends 0.
		failInfo.hasErrorCode = false;
		failInfo.errorCode = 0;
		failInfo.message = message;
		// 检测是否重试
		handleFailure(message, checkFailInfo(failInfo), true);
	}

	private void handleFailure(String message, boolean isRetry, boolean needRecordFailTime) {
		// needRecordFailTime is false only for a refusal from the retry gate in doRequest, which
		// keeps the original failure time.
		if(needRecordFailTime) failTime = ExpiryScheduler.currentSeconds() / 1000L;
		// 关闭超时检测和加载请求
		setTimeoutMonitor(false);
		// The timeout watch and the subclass load for this attempt are stopped before the host
		// hears the result.
		cancelLoad();
		// The host gets the current failInfo code on every failure, including retries, gate
		// refusals and init failures.
		host.reportTaskResult(this, failInfo.errorCode);
		// 根据新的错误信息确定是否要重试
		if(isRetry) {
			AdLog.logMessage(LOG_INDENT + getTaskKey() + " 开始重试......");
			requestTime = ExpiryScheduler.currentSeconds() / 1000L;
			// A retry goes back through doRequest, so the retry gate, requestCount and timeout
			// watch all apply again; the loop ends once checkFailInfo returns false.
			doRequest(true);
		} else {
			setState(ADTask_State.E_FAIL);
			host.onTaskFailed(this);
		}
	}

	public void notifyLoaded() {
		host.onTaskRequested(this);
	}

	public void notifyFailed() {
		host.onTaskShown(this);
	}

	public void notifyShown() {
		host.onTaskClicked(this);
	}

	public void notifyClicked() {
		host.onTaskClosed(this);
	}

	public void reportEvent(Object obj, String event) {
		host.reportTaskEvent(this, obj, event);
	}
	/* Operation Functions ---------------------------------------------------------------------- */
	/** 模拟请求失败时的错误处理 */
	protected abstract void onFail(ErrorCode code);
	/** 没有填充时, 是否停止请求, 默认为停止 */
	protected boolean isStopWhenNoFill() { return this.stopWhenNoFill; }
	/** 失败后是否重试: 默认不重试, 由子类覆盖 */
	protected boolean checkFailInfo(FailInfo failInfo) { return false; }
	/** 失败后的最小重试间隔(秒) */
	protected int getRetryInterval(FailInfo failInfo) { return 0; }
	/** 请求超时 */
	protected void onRequestTimeout() { }
	/* Value Functions ---------------------------------------------------------------------- */
	public abstract ErrorCode getErrorCode();
	/** 加载广告: 根据子类不同的实现补充 */
	protected abstract boolean doLoad(boolean isRetry);
	/** 取消加载广告 ：根据子类补充 */
	protected abstract void cancelLoad();
	/** 在Activity中展示广告 */
	protected abstract void onShow(Activity activity);
	/** 在ViewGroup中展示广告 */
	protected abstract void onShowInGroup(ViewGroup container);
	/** 加载广告 */
	protected abstract void loadAdImpl();
	/** 展示广告 */
	public abstract void showAdImpl();
	/** 刷新状态 */
	public ADTask_State refreshState() {
		// Only S_OK can turn into Expire here; every other state is returned unchanged.
		if(this.state == ADTask_State.S_OK) {
			if(isExpired()) setState(ADTask_State.Expire);
		}
		return this.state;
	}
	/** 返回是否过期 */
	protected boolean isExpired() {
		long nowtime = ExpiryScheduler.currentSeconds() / 1000L;
		long isUse = nowtime - loadTime;
		// An expireSeconds of 0 or less disables expiry; with a load at 1000 and expire 1800, a
		// current value of 2800 gives 1800, not expired, and 2801 gives 1801, expired.
		if (expireSeconds > 0 && isUse > expireSeconds) {
			AdLog.logMessage(LOG_INDENT + getTaskKey() + " 已过期, 距加载时间：" + isUse + "s!");
			return true;
		}
		return false;
	}
	/** 获取广告id */
	@Override
	public String GetID() { return adUnitId; }
	/** 获取状态 */
	@Override
	public ADTask_State GetState() {
		// Reading the state may change it, since refreshState can move S_OK to Expire.
		refreshState();
		return state;
	}
	public ADTask_State getRawState() {
		return state;
	}
	/** 设置状态 */
	protected void setState(ADTask_State newState) {
		this.state = newState;
	}

	@Override
	public String GetStateDescribe() {
		return describeState(this.GetState());
	}

	public static String describeState(ADTask_State state) {
		if(state == ADTask_State.None) {
			return "初始状态";
		} else if(state == ADTask_State.Requesting) {
			return "请求中";
		} else if(state == ADTask_State.S_OK) {
			return "请求成功";
		} else if(state == ADTask_State.E_FAIL) {
			return "请求失败";
		} else if(state == ADTask_State.Dirty) {
			return "已被消耗";
		} else if(state == ADTask_State.Expire) {
			return "已过期";
		}  else {
			// Any state not matched above maps to the unknown label.
			return "未知状态";
		}
	}

	public void show(Activity activity) {
		showInternal(activity, null);
	}

	public void show(ViewGroup container) {
		showInternal(null, container);
	}

	private void showInternal(Activity activity, ViewGroup container) {
		// Expired ads are still shown; any other state makes show do nothing.
		ADTask_State curState = GetState();
		// 过期的广告也会展示
		if(curState == ADTask_State.S_OK || curState == ADTask_State.Expire) {
			if(curState == ADTask_State.S_OK) {
				AdLog.logMessage(getTaskKey() + " 广告显示, 状态修改 S_OK-->Dirty");
			} else {
				AdLog.logMessage(getTaskKey() + " 广告显示, 状态修改 Expire-->Dirty");
			}
			// Dirty is set before the subclass shows the ad, so a repeat call finds neither S_OK
			// nor Expire; with both arguments null the ad is still consumed without being shown.
			setState(ADTask_State.Dirty);
			// The Activity takes precedence if both are set; the public overloads always pass
			// exactly one of them.
			if(activity != null) {
				onShow(activity);
			} else if(container != null) {
				onShowInGroup(container);
			}
		}
	}

	/** 任务队列状态更新 */
	public void onGroupStatusChanged(IADGroup.ADGroup_Status status) {
		// The status argument is ignored; any group status change resets an expired task to None.
		if(this.GetState() == ADTask_State.Expire) {
			setState(ADTask_State.None);
		}
	}

	public void reloadAd() {
		// The pending timeout watch is cancelled before reloading, and no new one is started here.
		setTimeoutMonitor(false);
		this.loadAdImpl();
	}

	public void reshowAd() {
		setTimeoutMonitor(false);
		this.showAdImpl();
	}

	public FailInfo getFailInfo() {
		return failInfo;
	}

	protected void notifyRemoved() {
		this.host.reportTaskFailure(this);
	}
	/* Classes ---------------------------------------------------------------------- */
	public static class FailInfo {
		public String message;
		/**
		 * hasErrorCode tells a failWithCode failure apart from a plain fail, where errorCode is 0.
		 */
		public boolean hasErrorCode;
		public int errorCode;
	}
}
