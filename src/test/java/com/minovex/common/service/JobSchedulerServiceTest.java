/*
 * Starts JobSchedulerService under Robolectric, runs one job, and reads the next alarm from the
 * shadow AlarmManager. The test checks the alarm's daily interval, its trigger hour in the default
 * time zone, and the receiver its PendingIntent targets.
 */
package com.minovex.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.minovex.notification.NotifyReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** The daily job sets the nightly reminder alarm (17:00, every day) and reports its work done. */
@RunWith(RobolectricTestRunner.class)
public class JobSchedulerServiceTest {

    @Test
    public void jobSchedulesNightlyReminderAndFinishes() {
        JobSchedulerService service = Robolectric.setupService(JobSchedulerService.class);
        // Under the JobService contract, returning false means the job has no work left running,
        // and onStartJob is passed a null JobParameters here.
        assertFalse(service.onStartJob(null));

        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Only the earliest scheduled alarm is checked, so the reminder must be the next one the
        // job set.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // The trigger time is converted with the default time zone, so 17 is a local hour.
        assertEquals(17, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(NotifyReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
