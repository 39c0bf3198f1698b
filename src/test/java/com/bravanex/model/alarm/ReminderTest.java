/*
 * Drives reminders end to end: MainView's setup leaves a repeating alarm, firing its PendingIntent
 * reaches AlarmReceiver, which starts AlarmReceiverService, and TestSupport.runQueuedServices runs
 * that service so it posts notifications found under each task's id. setUp moves the default time
 * zone so the local hour is 12 during each test and tearDown puts it back, which lets the
 * notification hours given to tasks decide the outcome. The second test runs the service directly
 * on a mix of tasks to check when an overdue notice, an advance warning or nothing is posted, and
 * that a notice is not posted again on a run where the task's recorded send time is recent.
 */
package com.bravanex.model.alarm;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bravanex.ApplicationConstants;
import com.bravanex.R;
import com.bravanex.TestSupport;
import com.bravanex.model.Model;
import com.bravanex.model.Task;
import com.bravanex.view.DetailActivity;
import com.bravanex.view.MainView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.TimeZone;

import static com.bravanex.TestSupport.daysAgo;
import static com.bravanex.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    private Model model;
    private NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        // a zone where it is now between 12:00 and 13:00, so the notification hours below are fixed
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset is 12 minus the UTC hour; at 15:xx UTC the zone becomes GMT-03:00, so it is
        // 12:xx locally while the minutes stay as in UTC.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)));
        app = RuntimeEnvironment.getApplication();
        model = TestSupport.freshModel();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private Task task(String name, int daysAgo, int threshold, boolean notify, int warnBefore, int hour) {
        return model.addActivity(name, daysAgo(daysAgo), threshold, notify, 1, warnBefore, hour);
    }

    private String notice(Task task) {
        Notification n = shadowOf(nm).getNotification(task.getId());
        return n == null ? null : shadowOf(n).getContentText().toString();
    }

    private void runService() throws Exception {
        // Queues the service as AlarmReceiver.onReceive does, then runs it at once.
        app.startService(new Intent(app, AlarmReceiverService.class));
        TestSupport.runQueuedServices();
    }

    @Test
    public void mainViewSetsTheAlarmWhoseFiringPostsTheOverdueNotice() throws Exception {
        Task task = task("Feed fish", 4, 1, true, 0, 0);
        Robolectric.buildActivity(MainView.class).setup();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // The repeat interval is ALARM_DELAY_HOURS converted to milliseconds.
        assertEquals(ApplicationConstants.ALARM_DELAY_HOURS * ApplicationConstants.MILLIS_PER_HOUR, alarm.getIntervalMs());

        // Sending delivers the broadcast; idling the main looper lets AlarmReceiver start the
        // service, which runQueuedServices then runs.
        alarm.operation.send();
        idle();
        TestSupport.runQueuedServices();

        Notification n = shadowOf(nm).getNotification(task.getId());
        // Done 4 days ago with threshold 1 gives 3 days overdue.
        assertEquals("Feed fish is 3 days overdue", shadowOf(n).getContentText().toString());
        assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle().toString());
        assertEquals(R.drawable.stat_notify_error, n.icon);
        // The content intent may carry a stack of intents; the last one is the screen opened,
        // which must be DetailActivity with this task's id.
        Intent[] opened = shadowOf(n.contentIntent).getSavedIntents();
        Intent details = opened[opened.length - 1];
        assertEquals(DetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(task.getId(), details.getIntExtra(ApplicationConstants.TASK_ID_EXTRA_KEY, -1));
        // A fresh Model reads from the saved file, so this checks the send time was stored, not
        // only held in memory.
        assertTrue(TestSupport.freshModel().getActivity(task.getId()).getLastNotificationSent() != null);
    }

    @Test
    public void serviceChoosesBetweenOverdueNoticeReminderAndNothing() throws Exception {
        // With the local hour at 12, overdue (hour 12) gets its notice, early (hour 13) is not yet
        // due a notice, and off has notifications turned off.
        Task overdue = task("overdue", 5, 2, true, 0, 12);
        Task resend = task("resend", 5, 2, true, 0, 0);
        Task off = task("off", 5, 2, false, 0, 0);
        Task early = task("early", 5, 2, true, 0, 13);
        // soon, done 4 days ago with threshold 5, is due tomorrow, inside its one day of warning;
        // later is due in 2 days, outside it; notYet has no warning days.
        Task soon = task("soon", 4, 5, true, 1, 0);
        Task later = task("later", 3, 5, true, 1, 0);
        Task notYet = task("not yet", 4, 5, true, 0, 0);
        runService();

        assertEquals("overdue is 3 days overdue", notice(overdue));
        assertNull(notice(off));
        assertNull(notice(early));
        java.text.DateFormat df = android.text.format.DateFormat.getMediumDateFormat(app);
        // The warning shows the next due date in the platform's medium date format.
        assertEquals("soon will be due on " + df.format(soon.getNextOccurance()), notice(soon));
        assertEquals(R.drawable.stat_notify_warn, shadowOf(nm).getNotification(soon.getId()).icon);
        assertNull(notice(later));
        assertNull(notice(notYet));

        // Cancelling the shown notifications leaves each task's recorded send time, so the second
        // run posts only for resend, whose time is set two days back.
        nm.cancelAll();
        resend.setLastNotificationSent(daysAgo(2));
        runService();
        assertNull(notice(overdue));
        assertNull(notice(soon));
        assertEquals("resend is 3 days overdue", notice(resend));
    }
}
