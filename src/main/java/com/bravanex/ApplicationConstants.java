/*
 * Holds values shared across the app: an alarm request code and delay, intent extra keys and a
 * MIME type, a log tag, and time-unit conversion factors.
 */
package com.bravanex;

public class ApplicationConstants {
    // Alarm-related constants:
    public static final int ALARM_REQUEST = 1111;
    public static final long ALARM_DELAY_HOURS = 1;

    // Intent extra constants:
    public static final String TEXT_MIME_TYPE = "text/plain";
    public static final String TASK_ID_EXTRA_KEY = "com.bravanex.model.Task";
    public static final String HISTORY_INSTANCE_EXTRA_KEY = "com.bravanex.model.HistoryInstanceHolder";
    public static final String HISTORY_POSITION_EXTRA_KEY = "com.bravanex.model.HistoryInstancePosition";

    // For log messages
    public static final String LOG_TAG = "DAYSSINCE";

    // Time converstion constants
    public static final long MILLIS_PER_DAY = 1000 * 60 * 60 * 24;
    public static final long MILLIS_PER_HOUR = 1000 * 60 * 60;
    public static final long MINUTES_PER_HOUR = 60;
    public static final long MILLIS_PER_SECOND = 1000;
    public static final long HOURS_PER_DAY = 24;
    public static final long SECONDS_PER_MINUTE = 60;

}
