/*
 * Tracks app usage in preferences: first launch time, current and previous launch times,
 * consecutive-day and per-version day counts, and the version a user upgraded from. Launch times
 * and day counts are each kept twice, once from the device clock and once from a server time,
 * chosen by an isServer flag. recordLaunch swaps launch times and updates counts with local time,
 * then starts an asynchronous request whose response repeats those steps with server time.
 * isFirstLaunch runs the upgrade check before stamping the first launch. requestServerTime lets
 * callers share one in-flight request.
 */
package com.minovex.data.usage;

import android.text.TextUtils;

import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.business.ads.VersionComparer;
import com.minovex.data.category.ColorImageRepository;
import com.minovex.data.userachieve.progress.AchieveFileUtil;
import com.minovex.library.base.DateUtils;
import com.minovex.library.base.PrefsUtils;
import com.ober.updater.Updater;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUsageTracker {


    /**
     * Receives whether a positive server time is known, plus that time in milliseconds or 0.
     */
    public interface ServerTimeCallback {
        void onServerTime(boolean ok, long time);
    }

    /**
     * The version this build treats as current. It is the threshold in upgradeIfNeeded and the
     * value that saveVersionInfo stores.
     */
    private static final String _APP_VERSION = "1.19.4";

    /**
     * 第一次的使用日期, pbn第一次被安装的时间。
     */
    private final static String KEY_APP_FIRST_OC_TIME = "pbn_first_oncreate";

    private static final String KEY_APP_VERSION = "app_cur_version";

    private static final String KEY_APP_FROM_VERSION = "app_from_version";

    /**
     * Set by saveVersionInfo. It is static and not persisted, so from then on for this process
     * isVersionBefore compares the last saved version.
     */
    private static boolean sVersionSaved;

    public static void init() {
    }

    /**
     * 1 while a server-time request is in flight, 2 after a valid time arrived, 0 after a
     * failed request or an unparsable response.
     */
    private static int sSyncState;
    /**
     * Only one waiting callback is held, so a later requestServerTime call replaces an earlier
     * one.
     */
    private static ServerTimeCallback sPendingCallback;
    /**
     * Server time in milliseconds from the last response, or 0 after a failure.
     */
    private static long sServerTime;

    private static long getCachedServerTime() {
        return 0;
    }

    /**
     * Returns true only on the call that finds no stored first-launch time and stores now, so
     * every later call returns false. The upgrade check runs first so the version keys are
     * settled.
     */
    synchronized public static boolean isFirstLaunch() {
        upgradeIfNeeded();
        long now = System.currentTimeMillis();
        long time = PrefsUtils.getLong(KEY_APP_FIRST_OC_TIME, 0);
        if (time == 0) {
            PrefsUtils.putLong(KEY_APP_FIRST_OC_TIME, now);
            return true;
        }
        return false;
    }

    synchronized public static void setFirstLaunchTime(long nTime) {
        Logger.info("UserTimestamp","reset app first create time " + nTime);
        PrefsUtils.putLong(KEY_APP_FIRST_OC_TIME, nTime);
    }


    /**
     * Counts calendar days from the stored first launch to now via DateUtils.daysBetween. It
     * clamps negative results to 0, for example when the clock was set back before the stored
     * time.
     */
    synchronized public static int getDaysSinceFirstLaunch() {
        long time = getFirstLaunchTime();
        Calendar cdStart = Calendar.getInstance();
        cdStart.setTimeInMillis(time);
        Calendar cdEnd = Calendar.getInstance();
        int days = DateUtils.daysBetween(cdStart, cdEnd);
        return (days > 0) ? days : 0;
    }

    synchronized public static long getFirstLaunchTime() {
        return PrefsUtils.getLong(KEY_APP_FIRST_OC_TIME, 0);
    }

    // ===== ===== ===== ===== ===== APP_CUR_LAUNCHTIME
    // ===== ===== ===== ===== ===== APP_LAST_LAUNCHTIME

    private final static String KEY_APP_CUR_LAUNCHTIME = "app_cur_launchtime";

    private final static String KEY_APP_CUR_LAUNCHTIME_SERVER = "app_cur_launchtime_server";

    private final static String KEY_APP_LAST_LAUNCHTIME = "app_last_launchtime";

    private final static String KEY_APP_LAST_LAUNCHTIME_SERVER = "app_last_launchtime_server";

    /**
     * Returns 0 when nothing is stored, which updateUsageCounts treats as no previous launch.
     */
    private static long getCurLaunchTime(boolean isServer) {
        if (!isServer) {
            return PrefsUtils.getLong(KEY_APP_CUR_LAUNCHTIME, 0);
        } else {
            return PrefsUtils.getLong(KEY_APP_CUR_LAUNCHTIME_SERVER, 0);
        }
    }

    private static void setCurLaunchTime(boolean isServer, long nTime) {
        if (!isServer) {
            PrefsUtils.putLong(KEY_APP_CUR_LAUNCHTIME, nTime);
        } else {
            PrefsUtils.putLong(KEY_APP_CUR_LAUNCHTIME_SERVER, nTime);
        }
    }

    private static void setLastLaunchTime(boolean isServer, long nTime) {
        // NOTE 不对外提供。
        if (!isServer) {
            PrefsUtils.putLong(KEY_APP_LAST_LAUNCHTIME, nTime);
        } else {
            PrefsUtils.putLong(KEY_APP_LAST_LAUNCHTIME_SERVER, nTime);
        }
    }

    // ===== ===== ===== ===== ===== APP_CONTINUS_DAY
    // ===== ===== ===== ===== ===== APP_REAL_USE_DAY
    // ===== ===== ===== ===== ===== VERSION_REAL_USE_DAY

    /**
     * 连续使用的天数。
     */
    private final static String KEY_APP_CONTINUS_DAY = "app_continus_day";

    private final static String KEY_APP_CONTINUS_DAY_SERVER = "app_continus_day_server";

    /**
     * 最后一次的版本（上一个使用的版本）（用来确定本次版本是更新了，还是第一次安装）, 不是最后一次的使用日期。
     */
    private final static String KEY_APP_LAST_VERSION = "app_last_version";

    /**
     * Defaults to 1. isVersionBefore treats any other value as evidence that the app was used
     * before.
     */
    public static int getContinuousDays(boolean isServer) {
        if (!isServer) {
            return (int) PrefsUtils.getLong(KEY_APP_CONTINUS_DAY, 1);
        } else {
            return (int) PrefsUtils.getLong(KEY_APP_CONTINUS_DAY_SERVER, 1);
        }
    }

    private static void setContinuousDays(boolean isServer, int nDays) {
        if (!isServer) {
            PrefsUtils.putLong(KEY_APP_CONTINUS_DAY, nDays);
        } else {
            PrefsUtils.putLong(KEY_APP_CONTINUS_DAY_SERVER, nDays);
        }
    }

    @Deprecated
    private final static String KEY_APP_REAL_USE_DAY = "app_real_use_day";

    @Deprecated
    private final static String KEY_APP_REAL_USE_DAY_SERVER = "app_real_use_day_server";

    /**
     * 不包含跨天的真实使用日期。
     *
     * @deprecated
     */
    @Deprecated
    public static int getRealUseDays(boolean isServer) {
        if (!isServer) {
            return (int) PrefsUtils.getLong(KEY_APP_REAL_USE_DAY, 1);
        } else {
            return (int) PrefsUtils.getLong(KEY_APP_REAL_USE_DAY_SERVER, 1);
        }
    }

    /**
     * @deprecated
     */
    @Deprecated
    private static void setRealUseDays(boolean isServer, int nDays) {
        if (!isServer) {
            PrefsUtils.putLong(KEY_APP_REAL_USE_DAY, nDays);
        } else {
            PrefsUtils.putLong(KEY_APP_REAL_USE_DAY_SERVER, nDays);
        }
    }

    private final static String KEY_VERSION_REAL_USE_DAY = "version_real_use_day";

    private final static String KEY_VERSION_REAL_USE_DAY_SERVER = "version_real_use_day_server";

    /**
     * 本次版本的真实使用天数，区别在于版本更新时，天数重新计算。
     */
    public static int getVersionUseDays(boolean isServer) {
        // Reads 1 before any write. upgradeIfNeeded resets it to 0 after an upgrade, so counting
        // restarts for the new version.
        if (!isServer) {
            return (int) PrefsUtils.getLong(KEY_VERSION_REAL_USE_DAY, 1);
        } else {
            return (int) PrefsUtils.getLong(KEY_VERSION_REAL_USE_DAY_SERVER, 1);
        }
    }

    private static void setVersionUseDays(boolean isServer, int nDays) {
        if (!isServer) {
            PrefsUtils.putLong(KEY_VERSION_REAL_USE_DAY, nDays);
        } else {
            PrefsUtils.putLong(KEY_VERSION_REAL_USE_DAY_SERVER, nDays);
        }
    }

    // ===== ===== PUBLIC ===== =====

    public static String getLastVersion() {
        return PrefsUtils.getString(KEY_APP_LAST_VERSION, "");
    }

    /**
     * Formats as yyyyMMddHHmmss in the default time zone. A 0 argument formats the current time,
     * not the epoch.
     */
    public static String formatTimestamp(long nTime) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        if (nTime == 0) {
            nTime = System.currentTimeMillis();
        }
        Date date = new Date(nTime);
        try {
            return dateFormat.format(date);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Builds local-time milliseconds from fixed digit positions: year from 0-4, month from 4-6
     * (made zero-based for Calendar), and day from 6-8. The clock fields are read only when
     * isIgnoreTime is false and the length is 14, so with isIgnoreTime true every time of a day
     * maps to that day's midnight. Strings shorter than 8 characters throw.
     */
    public static long parseTimestamp(String szTime, boolean isIgnoreTime) {
        // NOTE szTime: ( yyyyMMddHHmmss ), szTime: ( yyyyMMdd )

        int hour = 0, minute = 0, second = 0;

        if (!isIgnoreTime && szTime.length() == 14) {
            hour = Integer.parseInt(szTime.substring(8, 10));
            minute = Integer.parseInt(szTime.substring(10, 12));
            second = Integer.parseInt(szTime.substring(12, 14));
        }

        int year = Integer.parseInt(szTime.substring(0, 4));
        int month = Integer.parseInt(szTime.substring(4, 6)) - 1;
        int day = Integer.parseInt(szTime.substring(6, 8));

        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day, hour, minute, second);
        // Clears the milliseconds left over from getInstance, so two strings for the same day give
        // equal values.
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime().getTime();
    }

    /**
     * Compares calendar dates, not 24-hour spans. Example: 23:00 and 01:00 the next day give 1,
     * while 00:10 and 23:50 on the same day give 0.
     */
    public static long timestampDaysBetween(long timestamps1, long timestamps2) {

        long timestampsMax = Math.max(timestamps1, timestamps2);
        long timestampsMin = Math.min(timestamps1, timestamps2);

        if (timestampsMin == timestampsMax) {
            return 0;
        }

        String dateMax = formatTimestamp(timestampsMax);
        String dateMin = formatTimestamp(timestampsMin);

        return dateStringDaysBetween(dateMax, dateMin);
    }

    public static long dateStringDaysBetween(String dateMax, String dateMin) {

        if (dateMax.length() != 14 && dateMin.length() != 14) {
            return 0;
        }

        long between_days = 0;

        // Both sides are cut to local midnight, so only the dates matter.
        long longMax = parseTimestamp(dateMax, true);
        long longMin = parseTimestamp(dateMin, true);

        // 按天四舍五入，避免夏令时切换（一天只有23小时）时少算一天。
        between_days = Math.round((longMax - longMin) / (double) (1000 * 60 * 60 * 24));

        return between_days;
    }

    // ===== ===== ===== ===== ===== ===== ===== ===== PRIVATE ===== ===== ===== ===== ===== ===== ===== =====

    public static boolean isLegacyUser() {
        // NOTE 早于该版本之前的使用过的用户，视为老用户。
        return isVersionBefore("1.15.0");
    }

    /**
     * Uses the last saved version once saveVersionInfo has run. Otherwise it uses the stored
     * current version, falling back to the updater's version. It returns true when
     * VersionComparer.compareVersions reports the chosen version as lower than baseVersion.
     */
    private static boolean isVersionBefore(String baseVersion) {
        String curVersion;
        if (sVersionSaved) {
            curVersion = getLastVersion();
        } else {
            curVersion = getCurVersion();
            if (curVersion.length() == 0)
                curVersion = getUpdaterVersion();
        }
        if (curVersion.length() > 0) {
            return VersionComparer.compareVersions(curVersion, baseVersion) < 0;
        } else {
            // NOTE curVersion为空，确定为老版本。
            if (getContinuousDays(false) != 1)
                return true;
            // With no version known, any trace of earlier use marks the user as older: a streak
            // other than 1, or a stored first-launch time. A fresh install returns false.
            if (getFirstLaunchTime() != 0)
                return true;
        }
        return false;
    }

    /**
     * 检测升级版本。
     */
    private static void upgradeIfNeeded() {
        // Achievement files are migrated only for a last saved version below 1.18.0. An empty last
        // version skips this step.
        String fromVer = getLastVersion();
        if (!TextUtils.isEmpty(fromVer)) {
            if (VersionComparer.compareVersions(fromVer, "1.18.0") < 0) {
                AchieveFileUtil.migrateFromVersion(fromVer);
            }
        }
        // For an older user, the previous version is kept in the current-version key, not 1.19.4,
        // until saveVersionInfo runs. Both per-version day counters restart at 0. Other users get
        // this build's version stored directly.
        if (isVersionBefore(_APP_VERSION)) {
            // NOTE 低版本才需要升级。
            String curVer = getCurVersion();
            if (curVer.length() == 0) {
                curVer = getUpdaterVersion();
            }
            setFromVersion(curVer.length() == 0 ? "Unknown" : curVer);
            Logger.verbose("[userdate]", "当前为升级用户: " + curVer);

            setCurVersion(curVer.length() == 0 ? "1.0.0" : curVer); // NOTE 避免版本无法判断。

            Logger.verbose("[userdate]", "旧版本已使用天数: " + getDaysSinceFirstLaunch());
            // NOTE 升级后重新计算本版本的使用天数。
            setVersionUseDays(false, 0);
            setVersionUseDays(true, 0);
        } else {
            setCurVersion(AppUsageTracker._APP_VERSION);
        }
    }

    /**
     * 启动时记录启动时间与使用天数，并同步服务器时间。
     */
    public static void recordLaunch() {

        // The local pass runs synchronously. The server pass runs later on the network callback
        // thread and writes only the server keys.
        long now = System.currentTimeMillis();

        // Step.1 更新本地时间。

        long cur = swapLaunchTime(false, now);

        // cur is the launch time from before the swap, so the interval compares this launch with
        // the previous one.
        updateUsageCounts(false, now, cur);

        // Step.2 尝试更新服务器。

        fetchServerTime();
    }

    /**
     * 版本：保存到该版本。
     */
    public static void saveVersionInfo() {

        Logger.verbose("[userdate]", "保存版本信息!");

        sVersionSaved = true;

        // 0. get current version (maybe empty)
        String curVersion = getCurVersion();

        // 0.1 update app last version
        if (curVersion.length() > 0){
            // An empty current version leaves the stored last version unchanged.
            setLastVersion(curVersion);
        }

        // 0.2 update app cur version
        setCurVersion(AppUsageTracker._APP_VERSION);
    }

    private static void fetchServerTime() {
        // Marks a request as in flight, so requestServerTime queues its callback instead of
        // starting a second request.
        sSyncState = 1;

        String apiUrl = ColorImageRepository.baseUrl + "/paint/v1/misc/timestamp";

        Request request = new Request.Builder()
                .get()
                .url(apiUrl)
                .build();

        Call call = ColorImageRepository.getInstance()
                .getHttpClient()
                .newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handleServerTime(false, 0);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body gives seconds. A non-positive value counts as failure, and a positive
                // one is turned into milliseconds here.
                long time = parseServerTime(response);
                if (time > 0) {
                    handleServerTime(true, time * 1000);
                } else {
                    handleServerTime(false, 0);
                }
            }
        });
    }

    /**
     * Reads data.timestamp, in seconds, from a JSON body. A missing body, an unreadable body or a
     * missing field returns 0.
     */
    private static long parseServerTime(Response response) {
        long time = 0;
        ResponseBody body = response.body();
        if (body != null) {
            try {
                JSONObject res = new JSONObject(body.string());
                JSONObject data = res.getJSONObject("data");
                time = data.getLong("timestamp");
                Logger.verbose("[userdate]", "server time : " + time + "(" + formatTimestamp(time * 1000) + ")");
            } catch (IOException | JSONException e) {
                Logger.verbose("[userdate]", "get server time error: " + e.toString());
            }
        }
        return time;
    }

    /**
     * Shares the class lock with requestServerTime, so a callback cannot be queued between reading
     * and clearing sPendingCallback. On success the server launch times and counters advance the
     * same way as the local ones.
     */
    synchronized private static void handleServerTime(boolean ok, long time) {
        Logger.verbose("[userdate]", "更新服务器时间 : " + (ok ? "成功!" : "失败!"));

        sServerTime = ok ? time : 0;
        long cached_time = getCachedServerTime();
        if (cached_time > 0) {
            sServerTime = cached_time;
        }
        // A failure resets the state to 0, so the next requestServerTime starts a new request.
        sSyncState = ok ? 2 : 0;

        if (sServerTime > 0) {
            long cur = swapLaunchTime(true, sServerTime);
            updateUsageCounts(true, sServerTime, cur);
        }

        // Cleared before it is invoked, so each queued callback fires once.
        ServerTimeCallback pending = sPendingCallback;
        sPendingCallback = null;
        if (pending != null) {
            pending.onServerTime(sServerTime > 0, sServerTime);
        }
    }

    // ===== ===== ===== ===== ===== TRACKER ===== ===== ===== ===== =====

    /**
     * 更新使用次数、天数与版本数据。
     */
    private static void updateUsageCounts(boolean isServer, long now, long lastLaunchTime) {

        // A previous launch of 0 gives an interval of 0. Example: a launch one calendar day later
        // gives 1 and extends the streak. A gap of 3 days resets the streak to 1 while the day
        // totals still grow by one. A second launch on the same day changes nothing.
        long intervalDays = (lastLaunchTime > 0) ? timestampDaysBetween(now, lastLaunchTime) : 0;
        int realUseDays = getRealUseDays(isServer);
        int versionUseDays = getVersionUseDays(isServer);
        int continuousDays = getContinuousDays(isServer);

        if (intervalDays == 1) {
            // CASE 1: 与上次使用日期为连续天。
            setContinuousDays(isServer, continuousDays + 1);
            setRealUseDays(isServer, realUseDays + 1);
            setVersionUseDays(isServer, versionUseDays + 1);
        } else if (intervalDays > 1) {
            // CASE 2: 断天。
            setContinuousDays(isServer, 1);
            setRealUseDays(isServer, realUseDays + 1);
            setVersionUseDays(isServer, versionUseDays + 1);
        } else {
            // CASE 3: 首次使用，或者当天重复使用。
            setContinuousDays(isServer, continuousDays);
            // Writes back the values it read, which persists the default of 1 the first time these
            // keys are used.
            setRealUseDays(isServer, realUseDays);
            setVersionUseDays(isServer, versionUseDays);
        }
    }

    /**
     * 交换日志时间。
     *
     * @return 上次启动的时间。
     */
    private static long swapLaunchTime(boolean isServer, long now) {
        // NOTE 0: 代表空。
        long cur = getCurLaunchTime(isServer);
        // Moves the stored current stamp into the last-launch key before overwriting it with now.
        // It returns that previous stamp, or 0 if none was stored.
        long temp = cur;
        setLastLaunchTime(isServer, temp);
        setCurLaunchTime(isServer, now);
        return temp;
    }


    // ===== ===== ===== ===== ===== VERSION ===== ===== ===== ===== =====
    // ===== ===== ===== ===== ===== APP_CUR_VERSION
    // ===== ===== ===== ===== ===== APP_LAST_VERSION
    // ===== ===== ===== ===== ===== APP_FROM_VERSION

    private static void setCurVersion(String szVersion) {
        PrefsUtils.putString(KEY_APP_VERSION, szVersion);
    }

    private static String getCurVersion() {
        return PrefsUtils.getString(KEY_APP_VERSION, "");
    }

    private static void setLastVersion(String szVersion) {
        // NOTE 不对外提供。
        PrefsUtils.putString(KEY_APP_LAST_VERSION, szVersion);
    }

    private static void setFromVersion(String szVersion) {
        PrefsUtils.putString(KEY_APP_FROM_VERSION, szVersion);
    }

    /**
     * 获取版本。
     */
    private static String getUpdaterVersion() {
        // Falls back to the version reported by Updater. Null becomes an empty string so callers
        // can test its length.
        Updater updater = new Updater(App.getInstance());
        String curVersion = updater.getVersion();
        return (curVersion == null) ? "" : curVersion;
    }

    /**
     * 请求服务器时间，回调返回：success 以及 server time。
     */
    synchronized public static void requestServerTime(ServerTimeCallback cb) {

        // State 2 answers at once from the stored time without a new request.
        if (sSyncState == 2) {
            if (cb != null) {
                cb.onServerTime(sServerTime > 0, sServerTime);
            }
            return;
        }

        // In state 1, the callback replaces any queued one and waits for the in-flight response.
        // In state 0, it is queued and a new request starts.
        sPendingCallback = cb;
        if (sSyncState == 1) {
            return;
        }

        fetchServerTime();
    }
}
