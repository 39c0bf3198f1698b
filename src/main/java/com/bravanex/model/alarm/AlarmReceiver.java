package com.bravanex.model.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravanex.ApplicationConstants;

/**
 * Receives the repeating alarm and hands the work of checking the tasks to AlarmReceiverService.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, AlarmReceiverService.class));
	}

	/**
	 * Sets a repeating alarm, every ALARM_DELAY_HOURS hours, delivered to this receiver.
	 */
	public void setAlarm(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class);
		// With a fixed request code and FLAG_UPDATE_CURRENT, every call yields the same
		// PendingIntent, so setRepeating replaces the earlier alarm instead of adding a second
		// one.
		PendingIntent pi = PendingIntent.getBroadcast(context, ApplicationConstants.ALARM_REQUEST, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		long interval = ApplicationConstants.ALARM_DELAY_HOURS * ApplicationConstants.MILLIS_PER_HOUR;
		// The start time is now, so the first check runs at once, and RTC_WAKEUP wakes a sleeping
		// device.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval, pi);
	}
}
