/*
 * Schedules a persisted background job that fires near 16:58 local time while the device is
 * charging, with any network type. Each run of the job, and each call to schedule, asks the
 * NightNotify singleton to schedule its notification. Below API 24 the job is periodic, with the
 * time until the target as its interval. From API 24 it is a one-shot job with that time as its
 * minimum latency. Failures from either scheduler are printed, not rethrown, so one failing does
 * not stop the other.
 */
package com.minovex.common.service;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.debug.log.Logger;
import com.minovex.notification.NightNotify;

import java.util.Calendar;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerService extends JobService {



    public static void schedule(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        // Job id 1 is fixed, so a later schedule call replaces the pending job instead of adding a
        // second one.
        JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(context.getPackageName(),
                JobSchedulerService.class.getName()));
        builder.setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

        builder.setRequiresCharging(true);

        long delay = getDelayMillis();
        if (delay < 0) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            builder.setPeriodic(delay);
        } else {
            builder.setMinimumLatency(delay);
        }

        try {
            scheduler.schedule(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            NightNotify.getInstance().schedule(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the milliseconds until the next 16:58:00. At 10:00 that is 6h58m, or 25,080,000 ms.
     * At 17:30 the target moves to tomorrow, giving 23h28m, or 84,480,000 ms.
     */
    private static long getDelayMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 16);
        calendar.set(Calendar.MINUTE, 58);
        calendar.set(Calendar.SECOND, 0);

        Calendar currentTime = Calendar.getInstance();
        if (currentTime.after(calendar)) {
            Logger.info("JobSchedulerService","now is after alarm, date+=1");
            calendar.add(Calendar.DATE, 1);
        }

        return calendar.getTimeInMillis() - currentTime.getTimeInMillis();
    }


    @Override
    public boolean onStartJob(JobParameters params) {
        runJob();
        // The work is done synchronously, so the job is reported finished at once.
        return false;
    }

    private void runJob() {
        Logger.verbose("JobSchedulerService", "do job service");
        NightNotify.getInstance().schedule(getApplication());
    }


    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the system not to retry the job when it is stopped early.
        return false;
    }
}
