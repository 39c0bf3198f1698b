/*
 * Models a recurring task whose completions are kept in a History, with a day threshold that sets
 * when the next completion is due, plus notification settings. Day counts compare dates normalized
 * to the task's notification hour and divide by the milliseconds per day. Overdue, almost-overdue
 * and next-occurrence answers all derive from the history's most recent date and the threshold.
 * State round-trips through JSON under short keys and can be exported as CSV lines, one per
 * occurrence, beneath a shared header.
 */
package com.bravanex.model;

import com.bravanex.ApplicationConstants;
import com.bravanex.util.DateUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Task implements Serializable, IJSONable {
	
	/**
	 * Short JSON keys shared by toJSONObject and fromJSONObject; renaming one stops older saved
	 * data from loading under it.
	 */
	public static final String ID_KEY= "id";
	public static final String NAME_KEY= "nm";
	public static final String HISTORY_KEY= "hs";
	public static final String THRESHOLD_KEY= "th";
	public static final String NOTIFICATIONS_ENABLED_KEY = "ne";
	public static final String LAST_NOTIFICATION_SENT_KEY = "lns";
	public static final String LAST_REMINDER_SENT_KEY = "lrs";
	public static final String NOTIFICATION_RESEND_KEY = "nr";
	public static final String WARN_BEFORE_DAYS_KEY = "wb";
	public static final String NOTIFICATION_HOUR_KEY = "hr";
	
	private static final long serialVersionUID = 1L;
	private History _history;
	private Boolean _notificationsEnabled = true;
	private Date _lastNotificationSent;
	private Date _lastReminderSent;
	/**
	 * Defaults for a task built without JSON; fromJSONObject overwrites them.
	 */
	private int _notificationResendDelay = 1;
	private int _warningBeforeDays = 0; 

	/**
	 * Hour of day, kept within 0..23, that dates are normalized to before any day arithmetic.
	 */
	private int _notificationHour = 1;
	
	private int _id;
	private String _name;
	/**
	 * Allowed days between completions; Integer.MIN_VALUE turns off the overdue and next-date
	 * computations.
	 */
	private int _threshold;
	/**
	 * Leaves _history null, so fromJSONObject must run before any history-based method; the id
	 * constructor instead starts an empty history.
	 */
	public Task() {
		
	}
	public Task(int id) {
		this();
		_id = id;
		_history = new History();
	}
	
	public int getId() {
		return _id;
	}
	
	public History getHistory() {
		return _history;
	}
	
	public void clearHistory() {
		_history.prune();
	}
	
	public void removeHistoryInstanceAt(int position) {
		_history.removeInstanceAt(position);
	}
	
	public void replaceHistoryInstanceAt(HistoryInstanceHolder instance, int position) {
		_history.replaceInstanceAt(instance, position);
	}
	
	public void setName(String name) {
		_name = name;
	}
	
	public String getName() {
		return _name;
	}
	
	public void setThreshold(int threshold) {
		_threshold = threshold;
	}
	
	public int getThreshold() {
		return _threshold;
	}
	
	public Boolean isNotificationEnabled() {
		return _notificationsEnabled;
	}
	
	public void setNotificationEnabled(Boolean value) {
		_notificationsEnabled = value;
	}
	
	public Date getLastNotificationSent() {
		return _lastNotificationSent;
	}
	
	public void setLastNotificationSent(Date lastNotificationSent) {
		_lastNotificationSent = DateUtils.normalizeDate(lastNotificationSent);
	}
	
	public Date getLastReminderSent() {
		return _lastReminderSent;
	}
	
	public void setLastReminderSent(Date lastReminderSent) {
		_lastReminderSent = DateUtils.normalizeDate(lastReminderSent);
	}
	
	public int getNotificationResendDelay() {
		return _notificationResendDelay;
	}
	
	public void setNotificationResendDelay(int notificationResendDelay) {
		_notificationResendDelay = notificationResendDelay;
	}
	
	public int getWarningBeforeDays() {
		return _warningBeforeDays;
	}
	
	public void setWarningBeforeDays(int warningBeforeDays) {
		_warningBeforeDays = warningBeforeDays;
	}
	
	public int getNotificationHour() {
		// Clamps any out-of-range stored value into 0..23 and writes it back, so callers always
		// receive a valid hour.
		if (_notificationHour < 0) {
			_notificationHour = 0;
		}
		if (_notificationHour > 23) {
			_notificationHour = 23;
		}
		
		return _notificationHour;
	}
	
	public void setNotificationHour(int hour) {
		// Example: 30 becomes 23 and -4 becomes 0.
		_notificationHour = Math.min(23, Math.max(hour, 0));
	}
	
	/**
	 * Both dates are normalized to the same hour, so the difference spans whole days and integer
	 * division truncates any remainder; with no history, the result is 0.
	 */
	public int getDaysSince() {		
		Date lastDate = _history.getMostRecent();
		int days = 0;
		if (lastDate != null) {
			lastDate = DateUtils.normalizeDate(lastDate, getNotificationHour());
			Date today = DateUtils.normalizeDate(new Date(), getNotificationHour());
			long diff = today.getTime() - lastDate.getTime();
			days  = (int) (diff / ApplicationConstants.MILLIS_PER_DAY);
		}
		return days;
	}
	
	/**
	 * Counts days toward the next due date instead of from the last completion; a past due date
	 * gives a negative count, and no history or a disabled threshold gives 0.
	 */
	public int getDaysUntil() {
		Date nextDate = getNextOccurance();
		int days = 0;
		if (nextDate != null) {
			nextDate = DateUtils.normalizeDate(nextDate, getNotificationHour());
			Date today = DateUtils.normalizeDate(new Date(), getNotificationHour());
			long diff = nextDate.getTime() - today.getTime();
			days  = (int) (diff / ApplicationConstants.MILLIS_PER_DAY);
		}
		return days;
	}
	
	public void markDone(Date when) {
		Date date = when;
		if (when == null) {
			date = new Date();
		}
		// Completions are stored normalized to the notification hour, matching how getDaysSince
		// compares them; a null date means now.
		_history.addInstance(DateUtils.normalizeDate(date, getNotificationHour()));
	}
	
	public int getDaysOverdue() {
		int overdueDays = 0;
		if (_threshold != Integer.MIN_VALUE) {
			// Example: a threshold of 7 with 10 days since the last completion gives 3; a result
			// of 0 or less means not overdue.
			overdueDays = getDaysSince() - _threshold;
		}
		
		return overdueDays;
	}
	
	public Boolean isOverdue() {
		return getDaysOverdue() > 0;
	}
	
	public Boolean isAlmostOverdue() {
		// True once more than 80% of the threshold has passed without being overdue; with a
		// threshold of 10, day 8 gives 0.8 (false), while days 9 and 10 give true.
		return !isOverdue() && 
			   (float)getDaysSince() / (float)getThreshold() > 0.8f;
	}
	
	public Date getNextOccurance() {
		Date lastDate = _history.getMostRecent();
		Date nextDate = null; 
		if (lastDate != null && _threshold != Integer.MIN_VALUE) {
			// The next due date is the raw most recent completion plus threshold days; it is null
			// when there is no history or the threshold is disabled.
			long nextDateAsNumber = lastDate.getTime() + 
				(_threshold * ApplicationConstants.MILLIS_PER_DAY);
			nextDate = new Date(nextDateAsNumber);
		}
		
		return nextDate;
	}
	
	public float getOnTimePercent() {
		float onTimePerc = 0;
		List<Date> instances = _history.getInstances();
		if (instances.size() > 1) {
			int onTimeCount = 0;
			// The loop treats the list as newest first, so element i-1 is the later date; each
			// consecutive gap counts as on time when its whole-day length is at most the
			// threshold.
			for(int i = 1; i < instances.size(); i++) {
				Date prev = instances.get(i);
				Date current = instances.get(i - 1);
				double diff = Math.floor(
						 (current.getTime() - prev.getTime()) / 
						 ApplicationConstants.MILLIS_PER_DAY);
				if (diff <= _threshold) {
					onTimeCount++;
				}
			}
			if (onTimeCount > 0) {
				// Example: four completions make three gaps, and two on-time gaps give 2/3 ≈
				// 0.667; fewer than two completions return 0.
				onTimePerc = (float)onTimeCount/(float)(instances.size() - 1);
			}
		}
		
		return onTimePerc;
	}
	
	@Override
	public String toString() {
		return _name;
	}
	@Override
	public JSONObject toJSONObject() {
		JSONObject js = new JSONObject();
		try {
			js.put(ID_KEY, _id);
			js.put(NAME_KEY, _name);
			js.put(THRESHOLD_KEY, _threshold);
			js.put(NOTIFICATIONS_ENABLED_KEY, _notificationsEnabled);
			if (_lastNotificationSent != null) {
				js.put(LAST_NOTIFICATION_SENT_KEY, _lastNotificationSent.getTime());
			}
			if (_lastReminderSent != null) {
				js.put(LAST_REMINDER_SENT_KEY, _lastReminderSent.getTime());
			}
			js.put(NOTIFICATION_RESEND_KEY, _notificationResendDelay);
			js.put(WARN_BEFORE_DAYS_KEY, _warningBeforeDays);
			js.put(HISTORY_KEY, _history.toJSONObject());
			js.put(NOTIFICATION_HOUR_KEY, getNotificationHour());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js;
	}
	
	@Override
	public void fromJSONObject(JSONObject src) {
		try {
			// An id already set by the constructor takes precedence over the one in the JSON.
			if (_id == 0) {
				_id = src.getInt(ID_KEY);
			}
			_name = src.getString(NAME_KEY);
			_threshold = src.getInt(THRESHOLD_KEY);
			_notificationsEnabled = src.getBoolean(NOTIFICATIONS_ENABLED_KEY);
			// Optional keys are read only when present, otherwise the earlier value stays; a
			// missing required key jumps to the catch, leaving the fields after it unchanged.
			if (src.has(LAST_NOTIFICATION_SENT_KEY)) {
				_lastNotificationSent = new Date(src.getLong(LAST_NOTIFICATION_SENT_KEY));
			}
			if (src.has(LAST_REMINDER_SENT_KEY)) {
				_lastReminderSent = new Date(src.getLong(LAST_REMINDER_SENT_KEY));
			}
			_notificationResendDelay = src.getInt(NOTIFICATION_RESEND_KEY);
			_warningBeforeDays = src.getInt(WARN_BEFORE_DAYS_KEY);
			// A fresh History replaces any existing one before loading, so no prior occurrences
			// survive.
			_history = new History();
			_history.fromJSONObject(src.getJSONObject(HISTORY_KEY));
			if (src.has(NOTIFICATION_HOUR_KEY)) {
				setNotificationHour(src.getInt(NOTIFICATION_HOUR_KEY));
			}
			else {
				// Data without an hour key falls back to hour 1, the same as the field default.
				setNotificationHour(1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Column names for the CSV rows produced by writeTaskToFile.
	 */
	public static String getHeader() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("Id").append(",");
		sb.append("Name").append(",");
		sb.append("Notifications Enabled").append(",");
		sb.append("Last Notification Sent").append(",");
		sb.append("Last Reminder Sent").append(",");
		sb.append("Notification Resend Delay").append(",");
		sb.append("Warning Before Days").append(",");
		sb.append("Occurrence").append("\n");
		
		return sb.toString();
	}
	/**
	 * Writes one line for each occurrence linked to the task,
	 * each prefixed with the task's fields.
	 */
	public void writeTaskToFile(BufferedWriter writer) {
		// Locale.US keeps digits and formatting fixed whatever the device locale; the Z suffix
		// records the time zone offset.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.US);
		StringBuffer sb = new StringBuffer();
		
		sb.append(_id).append(",");
		sb.append(_name).append(",");
		sb.append(_notificationsEnabled).append(",");
		if (_lastNotificationSent != null) {
			sb.append(sdf.format(_lastNotificationSent));
		}
		sb.append(",");
		if (_lastReminderSent != null) {
			sb.append(sdf.format(_lastReminderSent));
		}
		sb.append(",");
		sb.append(_notificationResendDelay).append(",");
		sb.append(_warningBeforeDays).append(",");
		
		// The task columns are captured once so each occurrence row can restart from them.
		String taskPrefix = sb.toString();
		
		List<HistoryInstanceHolder> occurrences = _history.getOccurrances();
		// A task with no occurrences writes no lines at all.
		for(HistoryInstanceHolder occurrence : occurrences) {
			sb.append(sdf.format(occurrence.getOccurrance())).append(",");
			sb.append("\"").append(occurrence.getNotes()).append("\"");
			try {
				writer.write(sb.toString());
				writer.newLine();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Restarting from the prefix stops one row's occurrence columns from carrying into the
			// next; a write error is printed and the loop moves on to the next occurrence.
			sb = new StringBuffer(taskPrefix); 
		}
	}
}
