/*
 * Four opt-in counters, each kept in preferences under its own enable flag, fire one-time user-tag
 * events. They count active days, finished pictures, downloads and shares early in a user's life.
 * Once its target is reached or its window ends, each counter switches itself off. Each counter
 * does nothing until its setEnabled(true) is called.
 */
package com.minovex.analytics;

import com.minovex.data.usage.AppUsageTracker;
import com.minovex.library.base.PrefsUtils;

public class MarketingAnalytics {

    public static class ActiveMarketing {

        /**
         * Disabling also clears the count and last day, so turning it on again restarts from the
         * first launch.
         */
        public static void setEnabled(boolean enabled) {
            PrefsUtils.put("anl_marketing_active_enable", enabled);
            if (!enabled) {
                PrefsUtils.remove("anl_marketing_active_count");
                PrefsUtils.remove("anl_marketing_active_last_day");
            }
        }

        public static void onLaunch() {
            if (!isEnabled())
                return;

            // The window is launch days 0 to 6. Day 7 or later ends tracking without a report.
            int day = AppUsageTracker.getDaysSinceFirstLaunch();
            if (day >= 7) {
                setEnabled(false);
                return;
            }
            int lastDay = PrefsUtils.get("anl_marketing_active_last_day", -1);
            // The first tracked launch counts as active day 1.
            if (lastDay == -1) {
                PrefsUtils.put("anl_marketing_active_last_day", day);
                PrefsUtils.put("anl_marketing_active_count", 1);
                return;
            }
            // Launches on a day already counted add nothing.
            if (lastDay == day)
                return;
            // A stored day later than today makes the history unusable, so tracking stops.
            if (lastDay > day) {
                setEnabled(false);
                return;
            }

            int count = PrefsUtils.get("anl_marketing_active_count", 0);
            // count holds the active days seen before today, so today's launch at count 3 is the
            // fourth distinct day. For example, launches on days 0, 1, 3 and 5 give counts 1, 2
            // and 3, then report on day 5.
            if (count == 3) {
                reportActive();
                setEnabled(false);
            } else {
                PrefsUtils.put("anl_marketing_active_count", count + 1);
                PrefsUtils.put("anl_marketing_active_last_day", day);
            }
        }

        private static boolean isEnabled() {
            return PrefsUtils.get("anl_marketing_active_enable", false);
        }

        private static void reportActive() {
            Analytics.UserTagEvents.tagActive4Days7();
        }
    }


    public static class FinishMarketing {

        public static void setEnabled(boolean enabled) {
            // Unlike ActiveMarketing, disabling here does not clear the count. onFinish removes it
            // itself where it stops.
            PrefsUtils.put("anl_marketing_finish_enable", enabled);
        }

        public static void onFinish() {
            if (!isEnabled())
                return;
            int day = AppUsageTracker.getDaysSinceFirstLaunch();
            // Only finishes on launch days 0 to 2 count. Day 3 or later stops tracking and clears
            // the count.
            if (day >= 3) {
                setEnabled(false);
                PrefsUtils.remove("anl_marketing_finished_count");
                return;
            }
            // count is the number of earlier finishes, so count 4 means this is the fifth finish.
            int count = PrefsUtils.get("anl_marketing_finished_count", 0);
            PrefsUtils.put("anl_marketing_finished_count", count + 1);

            // On launch day 0, the 5th, 7th and 10th finishes each send a one-day tag.
            if (day == 0) {
                if (count == 4) {
                    reportFinishDay5();
                } else if (count == 6) {
                    reportFinishDay7();
                } else if (count == 9) {
                    reportFinishDay10();
                }
            }

            // On any counted day, the 10th finish sends the three-day tag. On day 0 that adds to
            // the one-day tag above. The 20th finish sends the last tag and stops tracking.
            if (count == 9) {
                reportFinishDay10x3();
            } else if (count == 19) {
                reportFinishDay20();
                setEnabled(false);
                PrefsUtils.remove("anl_marketing_finished_count");
                return;
            } else if (count > 19) {
                setEnabled(false);
                PrefsUtils.remove("anl_marketing_finished_count");
                return;
            }
        }

        private static void reportFinishDay5() {
            Analytics.UserTagEvents.tagFinishPicsDays(5, 1);
        }

        private static void reportFinishDay7() {
            Analytics.UserTagEvents.tagFinishPicsDays(7, 1);
        }

        private static void reportFinishDay10() {
            Analytics.UserTagEvents.tagFinishPicsDays(10, 1);
        }

        private static void reportFinishDay10x3() {
            Analytics.UserTagEvents.tagFinishPicsDays(10, 3);
        }

        private static void reportFinishDay20() {
            Analytics.UserTagEvents.tagFinishPicsDays(20, 3);
        }

        private static boolean isEnabled() {
            return PrefsUtils.get("anl_marketing_finish_enable", false);
        }
    }

    public static class DownloadMarketing {

        public static void setEnabled(boolean enabled) {
            PrefsUtils.put("anl_marketing_download_enable", enabled);
        }

        /**
         * count is the number of earlier downloads. The 1st download may send the day-0 tag, the
         * 3rd sends the three-download tag, and the 5th sends the five-download tag and stops
         * tracking. Downloads 2 and 4 only advance the count.
         */
        public static void onDownload() {
            if (!isEnabled())
                return;
            int count = PrefsUtils.get("anl_marketing_download_count", 0);
            if (count == 0) {
                PrefsUtils.put("anl_marketing_download_count", count + 1);

                int launchDay = AppUsageTracker.getDaysSinceFirstLaunch();
                // The day-0 tag needs the first download to fall on launch day 0. The flag stops
                // it repeating if the count is cleared while tracking is still on.
                if (launchDay == 0) {
                    if (!PrefsUtils.get("anl_marketing_downloaded_day0_flag", false)) {
                        PrefsUtils.put("anl_marketing_downloaded_day0_flag", true);
                        reportDownloadDay0();
                    }
                }
            } else if (count == 2) {
                // The day-0 flag is dropped at the third download, since that branch cannot be
                // reached again.
                PrefsUtils.remove("anl_marketing_downloaded_day0_flag");
                reportDownloadDay3();
                PrefsUtils.put("anl_marketing_download_count", 3);
            } else if (count == 4) {
                reportDownloadDay5();
                setEnabled(false);
                PrefsUtils.remove("anl_marketing_download_count");
            } else if (count > 4) {
                setEnabled(false);
                PrefsUtils.remove("anl_marketing_download_count");
            } else {
                PrefsUtils.put("anl_marketing_download_count", count + 1);
            }
        }

        private static boolean isEnabled() {
            return PrefsUtils.get("anl_marketing_download_enable", false);
        }

        private static void reportDownloadDay3() {
            Analytics.UserTagEvents.tagDownload3Pic();
        }

        private static void reportDownloadDay5() {
            Analytics.UserTagEvents.tagDownload5Pic();
        }

        private static void reportDownloadDay0() {
            Analytics.UserTagEvents.tagDownload1Pic1Day();
        }
    }

    public static class ShareMarketing {

        public static void setEnabled(boolean enabled) {
            PrefsUtils.put("anl_marketing_share_enable", enabled);
        }

        /**
         * Same sequence as DownloadMarketing with its own keys: the 1st share may tag day 0, the
         * 3rd tags three shares, and the 5th tags five shares and stops tracking.
         */
        public static void onShare() {
            if (!isEnabled())
                return;
            int count = PrefsUtils.get("anl_marketing_share_count", 0);
            if (count == 0) {
                PrefsUtils.put("anl_marketing_share_count", count + 1);

                int launchDay = AppUsageTracker.getDaysSinceFirstLaunch();
                if (launchDay == 0) {
                    if (!PrefsUtils.get("anl_marketing_shared_day0_flag", false)) {
                        PrefsUtils.put("anl_marketing_shared_day0_flag", true);
                        reportShareDay0();
                    }
                }
            } else if (count == 2) {
                PrefsUtils.remove("anl_marketing_shared_day0_flag");
                reportShareDay3();
                PrefsUtils.put("anl_marketing_share_count", 3);
            } else if (count == 4) {
                reportShareDay5();
                setEnabled(false);
                PrefsUtils.remove("anl_marketing_share_count");
            } else if (count > 4) {
                setEnabled(false);
                PrefsUtils.remove("anl_marketing_share_count");
            } else {
                PrefsUtils.put("anl_marketing_share_count", count + 1);
            }
        }

        private static boolean isEnabled() {
            return PrefsUtils.get("anl_marketing_share_enable", false);
        }

        private static void reportShareDay3() {
            Analytics.UserTagEvents.tagShare3Pic();
        }

        private static void reportShareDay5() {
            Analytics.UserTagEvents.tagShare5Pic();
        }

        private static void reportShareDay0() {
            Analytics.UserTagEvents.tagShare1Pic1Day();
        }
    }

}
