package com.bravanex.model.alarm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.bravanex.ApplicationConstants;
import com.bravanex.R;
import com.bravanex.model.Model;
import com.bravanex.model.Task;
import com.bravanex.view.DetailActivity;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Runs on a worker thread per queued intent; scans every task and persists the model once if any
 * task's sent-timestamps changed.
 */
public class AlarmReceiverService extends IntentService {
	public final static String NAME = "AlarmReceiverService";

	public AlarmReceiverService() {
		super(NAME);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Model model = Model.getModel(getApplicationContext());
		// Saving happens once after the loop, not per task, so a run that sends several
		// notifications writes the model a single time.
		boolean isSaveRequired = false;
		for (Task activity : model.getActivities()) {
			if (activity.isNotificationEnabled()) {
				if (processActivityNotification(activity, getApplicationContext(), nm)) {
					isSaveRequired = true;
				}
			}
		}
		if (isSaveRequired) {
			model.saveActivities();
		}
	}

	private boolean processActivityNotification(Task activity, Context context, NotificationManager nm) {
		boolean modelUpdated = false;
		Date now = new Date();
		// first check if we've sent a notification going off this task every N
		// days, where N is the returned value.
		Date lastNotification = activity.getLastNotificationSent();
		// With no record of a previous send the day count stays at Float.MAX_VALUE, which passes
		// every resend check below.
		float daysSinceLastNotification = Float.MAX_VALUE;
		if (lastNotification != null) {
			Calendar lastCal = Calendar.getInstance();
			lastCal.setTime(lastNotification);
			// The last send time is moved to the notification hour of that day, so the gap counts
			// whole days from the slot; a send at 21:00 with hour 9 counts from 9:00.
			lastCal.set(Calendar.HOUR_OF_DAY, activity.getNotificationHour());
			lastCal.set(Calendar.MINUTE, 0);
			lastCal.set(Calendar.SECOND, 0);
			lastCal.set(Calendar.MILLISECOND, 0);
			// Milliseconds divided by MILLIS_PER_DAY gives fractional days, e.g. 36 hours yields 1.5.
			daysSinceLastNotification = ((float) (now.getTime() - lastCal.getTimeInMillis())) / ApplicationConstants.MILLIS_PER_DAY;
		}
		float daysSinceLastReminder = Float.MAX_VALUE;
		Date lastReminder = activity.getLastReminderSent();
		if (lastReminder != null) {
			daysSinceLastReminder = ((float) (now.getTime() - lastReminder.getTime())) / ApplicationConstants.MILLIS_PER_DAY;
		}
		// Sends are held back until the local hour reaches the task's notification hour, whatever
		// the day gap.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

		// SEND A NOTIFICATION IF:
		// 1. We're overdue
		// 2. We haven't sent a notification for this error N days already
		if (activity.getDaysOverdue() > 0) {
			// Overdue and reminder branches track separate timestamps, so an overdue notice does
			// not reset the reminder gap.
			if (daysSinceLastNotification > activity.getNotificationResendDelay() && hour >= activity.getNotificationHour()) {
				String errorText = activity.getName() + " is " + activity.getDaysOverdue() + " days overdue";
				sendTaskNotification(activity, errorText, context, nm, false);
				activity.setLastNotificationSent(now);
				modelUpdated = true;
			}
		}
		// SEND A REMINDER IF:
		// 1. The notification is supposed to go off soon
		// 2. We haven't sent a warning for this activity in N days
		else {
			Date nextDate = activity.getNextOccurance();
			if (nextDate != null) {
				// Negative when the next occurrence has already passed, which still satisfies the
				// warning window.
				float remainingDays = ((float) (nextDate.getTime() - now.getTime())) / ApplicationConstants.MILLIS_PER_DAY;
				if (remainingDays <= activity.getWarningBeforeDays() && daysSinceLastReminder > activity.getThreshold()
						&& hour >= activity.getNotificationHour()) {
					DateFormat df = android.text.format.DateFormat.getMediumDateFormat(context);
					String nextOccurance = df.format(activity.getNextOccurance());
					String warningText = activity.getName() + " will be due on " + nextOccurance;
					sendTaskNotification(activity, warningText, context, nm, true);
					activity.setLastReminderSent(now);
					modelUpdated = true;
				}
			}
		}
		return modelUpdated;
	}

	private void sendTaskNotification(Task activity, String notificationText, Context context, NotificationManager nm, Boolean isWarn) {
		Resources res = context.getResources();

		// pick the icon based on whether it's a warning or not
		int icon = isWarn ? R.drawable.stat_notify_warn : R.drawable.stat_notify_error;

		// setup the content to show when we actually click the notification
		Intent notificationIntent = new Intent(context, DetailActivity.class);
		// The task id goes as an extra under this key; BaseMainView uses the same key when opening
		// the detail screen.
		notificationIntent.putExtra(ApplicationConstants.TASK_ID_EXTRA_KEY, activity.getId());

		// Construct a synthetic back stack.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(DetailActivity.class);
		stackBuilder.addNextIntent(notificationIntent);
		// Using the task id as request code and notification id keeps one pending intent and one
		// notification per task, each new send replacing the last.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(activity.getId(), PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setContentTitle(res.getText(R.string.app_name))
				.setContentText(notificationText).setSmallIcon(icon).setWhen(System.currentTimeMillis()).setContentIntent(resultPendingIntent);

		Notification notification = builder.build();
		nm.notify(activity.getId(), notification);
	}
}
