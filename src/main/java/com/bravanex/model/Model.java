/*
 * Central in-memory store of tasks, kept as a lazily created process-wide singleton. It loads the
 * task list and id counter from a serialized wrapper in internal storage, and requests an Android
 * backup restore when that read fails. Mutating methods update a task or the list, re-sort, notify
 * per-task listeners, and call saveActivities, which hands the write to SaveModelService and
 * rotates up to five daily backup files. Export methods write the list as JSON or CSV into the
 * external cache directory, and import appends tasks parsed from JSON.
 */
package com.bravanex.model;

import android.app.NotificationManager;
import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.bravanex.ApplicationConstants;
import com.bravanex.model.comparator.TaskComparator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Model {
    /**
     * Preferences file holding backup bookkeeping: the time of the last backup and the next backup
     * slot index.
     */
    private static final String MODEL_PREFERENCE_NAME = "com.bravanex.model.Model.PREFERENCES";
    private static final String LAST_BACKUP_PREF_NAME = "last_backup";
    private static final String BACKUP_INDEX_PREF_NAME = "backup_index";
    public static final String BACKUP_FILE_PREFIX = "daysSinceI.bak.";
    /**
     * Backup slots are numbered 1 through this value; saveActivities wraps back to slot 1 after
     * the last one.
     */
    private static final int NUM_BACKUP_FILES = 5;

    /**
     * At most one backup file is started per this interval, one day in milliseconds.
     */
    private static final long BACKUP_DELAY = ApplicationConstants.MILLIS_PER_DAY;

    public static final String CSV_FILE_NAME = "DaysSince.txt";
    public static final String TRANSFER_FILE_NAME = "ds-bytes.data";
    public static final String PERSISTENT_FILE_NAME = "daysSinceI.ser";

    public static final String VERSION_KEY = "version";
    public static final String ACTIVITY_KEY = "ac";

    /**
     * Written under VERSION_KEY by getJSONString; loadActivitiesFromJSONString does not read it.
     */
    private static final int JSON_VERSION = 1;

    /**
     * Created on the first getModel call and kept for the process lifetime, along with the Context
     * passed on that call.
     */
    private static Model instance;
    private Context context;
    private ArrayList<Task> activities;
    /**
     * Next id to hand out, not the last one used; persisted through PersistableModelWrapper so ids
     * stay unique across restarts.
     */
    private int lastAssignedId = 0;
    public final static Object[] sDataLock = new Object[0];
    /**
     * Listener lists per task; a task's entry is dropped when it is removed, and the whole map is
     * replaced by removeAllActivities.
     */
    private HashMap<Task, List<ITaskChangeListener>> taskChangeListeners;
    private List<IModelReloadListener> modelListeners;
    private BackupManager bm;

    private Model(Context context) {
        this.context = context;
        bm = new BackupManager(context);
        activities = new ArrayList<Task>();
        taskChangeListeners = new HashMap<Task, List<ITaskChangeListener>>();
        modelListeners = new ArrayList<IModelReloadListener>();
        // Loading runs last because a failed load uses bm to request a restore, so bm must already
        // exist.
        loadActivities(PERSISTENT_FILE_NAME);
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static Model getModel(Context context) {
        if (instance == null) {
            instance = new Model(context);
        }

        return instance;
    }

    /**
     * The first listener for a task creates its list; adding the same listener twice makes it
     * notified twice per change.
     */
    public void addTaskChangeListener(Task task, ITaskChangeListener listener) {
        List<ITaskChangeListener> listeners;
        if (!taskChangeListeners.containsKey(task)) {
            listeners = new ArrayList<ITaskChangeListener>();
            taskChangeListeners.put(task, listeners);
        } else {
            listeners = taskChangeListeners.get(task);
        }

        if (listeners != null) {
            listeners.add(listener);
        }
    }

    public void removeTaskChangeListener(Task task, ITaskChangeListener listener) {
        if (taskChangeListeners.containsKey(task)) {
            List<ITaskChangeListener> listeners = taskChangeListeners.get(task);
            listeners.remove(listener);
        }
    }

    private void removeAllTaskListeners(Task task) {
        if (taskChangeListeners.containsKey(task)) {
            List<ITaskChangeListener> listeners = taskChangeListeners.remove(task);
            listeners.clear();
        }
    }

    public void addModelReloadListener(IModelReloadListener listener) {
        modelListeners.add(listener);
    }

    public void removeModelReloadListener(IModelReloadListener listener) {
        if (modelListeners.contains(listener)) {
            modelListeners.remove(listener);
        }
    }

    private void notifyTaskListeners(Task task) {
        if (taskChangeListeners.containsKey(task)) {
            List<ITaskChangeListener> listeners = taskChangeListeners.get(task);
            for (ITaskChangeListener listener : listeners) {
                listener.taskChanged(task);
            }
        }
    }

    private void notifyModelListeners() {
        for (IModelReloadListener listener : modelListeners) {
            listener.modelReloaded();
        }
    }

    /**
     * Sorts in place and returns the live list, not a copy, so callers see and can alter the
     * model's own list.
     */
    public synchronized List<Task> getActivities() {
        Collections.sort(activities, new TaskComparator());
        return activities;
    }

    public synchronized Task addActivity(String name, Date lastDate, int threshold) {
        // Defaults: notifications enabled, resend delay 1, warn 0 days before, notification hour
        // 1.
        return addActivity(name, lastDate, threshold, true, 1, 0, 1);
    }

    public synchronized Task addActivity(String name, Date lastDate, int threshold,
                                            boolean notificationsEnabled, int resendDelay, int warnBefore, int hour) {
        Task newActivity = new Task(getNewId());
        newActivity.setName(name);
        newActivity.markDone(lastDate);
        newActivity.setThreshold(threshold);

        newActivity.setNotificationEnabled(notificationsEnabled);
        newActivity.setNotificationResendDelay(resendDelay);
        newActivity.setWarningBeforeDays(warnBefore);
        newActivity.setNotificationHour(hour);

        activities.add(newActivity);
        // Re-sorting after each insert keeps activities in TaskComparator order between
        // getActivities calls.
        Collections.sort(activities, new TaskComparator());
        saveActivities();
        return newActivity;
    }

    public synchronized void editActivity(Task activity, String name, int threshold,
                                          boolean notificationsEnabled, int resendDelay, int warnBefore, int hour) {
        activity.setName(name);
        activity.setThreshold(threshold);

        activity.setNotificationEnabled(notificationsEnabled);
        activity.setNotificationResendDelay(resendDelay);
        activity.setWarningBeforeDays(warnBefore);
        activity.setNotificationHour(hour);

        Collections.sort(activities, new TaskComparator());
        // Listeners run before saveActivities, so the save service is only started after they
        // return.
        notifyTaskListeners(activity);
        saveActivities();
    }

    /**
     * Linear scan over the list; returns null when no task has this id.
     */
    public synchronized Task getActivity(int id) {
        Task act = null;
        for (Task child : activities) {
            if (child.getId() == id) {
                act = child;
                break;
            }
        }

        return act;
    }

    public synchronized void removeActivity(Task activity) {
        activities.remove(activity);
        removeAllTaskListeners(activity);
        saveActivities();
    }

    /**
     * lastAssignedId is not reset, so tasks added later keep receiving ids above those already
     * used.
     */
    public synchronized void removeAllActivities() {
        activities = new ArrayList<Task>();
        taskChangeListeners = new HashMap<Task, List<ITaskChangeListener>>();
        saveActivities();
    }

    public synchronized void markDone(Task activity, Date when) {
        activity.markDone(when);
        notifyTaskListeners(activity);
        saveActivities();

        // If it was done, need to clear any active alarms:
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The task id doubles as the notification id, so this cancels any notification posted for
        // this task.
        nm.cancel(activity.getId());
    }

    public synchronized void removeHistoryItemAt(Task activity, int index) {
        activity.removeHistoryInstanceAt(index);
        notifyTaskListeners(activity);
        saveActivities();
    }

    public synchronized void replaceHistoryItemAt(Task activity, HistoryInstanceHolder instance, int index) {
        activity.replaceHistoryInstanceAt(instance, index);
        notifyTaskListeners(activity);
        saveActivities();
    }

    public synchronized void clearHistory(Task activity) {
        activity.clearHistory();
        notifyTaskListeners(activity);
        saveActivities();
    }

    public synchronized int getOverdueCount() {
        int overdue = 0;
        for (Task task : activities) {
            if (task.isOverdue()) {
                overdue++;
            }
        }

        return overdue;
    }

    public synchronized int getAlmostOverdueCount() {
        int almostOverdue = 0;
        for (Task task : activities) {
            if (task.isAlmostOverdue()) {
                almostOverdue++;
            }
        }

        return almostOverdue;
    }

    /**
     * Counts tasks that are neither overdue nor almost overdue.
     */
    public synchronized int getOkCount() {
        int okCount = 0;
        for (Task task : activities) {
            if (!task.isOverdue() && !task.isAlmostOverdue()) {
                okCount++;
            }
        }

        return okCount;
    }

    public synchronized Uri getPortableModelUri() {
        // Same file name as getCSVFileUri, so each export replaces whatever the other last wrote
        // there.
        File file = new File(context.getExternalCacheDir(), CSV_FILE_NAME);
        OutputStream os = null;
        try {

            os = new FileOutputStream(file);
            String jsonString = getJSONString();
            os.write(jsonString.getBytes());
        } catch (IOException e) {
            Log.e("Model.getPortableModelUri", "Error writing " + file, e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Log.e("Model.getPortableModelUri", "Error writing " + file, e);
                }
            }
        }

        // Returned even when writing failed, so the file may be missing, partial or stale.
        return Uri.fromFile(file);
    }

    public synchronized String getJSONString() {
        // Produces an object with "version" set to 1 and "ac" holding each task's toJSONObject
        // result in current list order.
        JSONObject js = new JSONObject();
        JSONArray jsActivities = new JSONArray();

        try {
            js.put(VERSION_KEY, JSON_VERSION);
            for (int i = 0; i < activities.size(); i++) {
                Task task = activities.get(i);
                jsActivities.put(i, task.toJSONObject());
            }
            js.put(ACTIVITY_KEY, jsActivities);
        } catch (JSONException je) {
            je.printStackTrace();
        }

        return js.toString();
    }


    public synchronized Uri getCSVFileUri() {
        File file = new File(context.getExternalCacheDir(), CSV_FILE_NAME);

        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(file));
            // Output is a version line, then Task.getHeader, then one record per task written by
            // the task itself.
            writer.write("Version:1");
            writer.newLine();
            writer.write(Task.getHeader());

            for (int i = 0; i < activities.size(); i++) {
                Task task = activities.get(i);
                task.writeTaskToFile(writer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Returned even when writing failed, so the file may be missing, partial or stale.
        return Uri.fromFile(file);
    }

    /**
     * Appends to the existing tasks rather than replacing them, and gives each imported task a
     * fresh id from getNewId. If parsing fails partway, tasks already added stay in memory but are
     * neither sorted nor saved.
     */
    public synchronized void loadActivitiesFromJSONString(String jsonString) {
        try {
            JSONObject jo = new JSONObject(jsonString);
            JSONArray jsActivities = jo.getJSONArray(ACTIVITY_KEY);
            for (int i = 0; i < jsActivities.length(); i++) {
                JSONObject jsActivity = jsActivities.getJSONObject(i);
                Task task = new Task(getNewId());

                task.fromJSONObject(jsActivity);
                activities.add(task);
            }
            Collections.sort(activities, new TaskComparator());
            saveActivities();
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * Reads one PersistableModelWrapper from an internal-storage file and replaces both the task
     * list and the id counter. Any exception leaves both as they were and leads to a backup
     * restore request below.
     */
    private synchronized void loadActivities(String filename) {
        boolean loadFailed = false;
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(filename);
            ObjectInputStream ois = new ObjectInputStream(fis);

            PersistableModelWrapper wrapper = (PersistableModelWrapper) ois.readObject();
            activities = wrapper.getActivities();
            lastAssignedId = wrapper.getLastId();
        } catch(FileNotFoundException fnfe) {
            loadFailed = true;
        } catch(StreamCorruptedException sce) {
            loadFailed = true;
        } catch(IOException ioe) {
            loadFailed = true;
        } catch(ClassNotFoundException cnfe) {
            loadFailed = true;
        } catch(Exception e) {
            loadFailed = true;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {}
            }
        }

        if(loadFailed) {
            // Try to restore from backup:
            try {
                // Asynchronous: BackupRestoreObserver reloads the primary file and notifies reload
                // listeners only when the restore succeeds.
                bm.requestRestore(new BackupRestoreObserver());
            } catch (Exception e) {
                Log.e("com.bravanex.model.Model", "Exception requesting restore");
            }
        }
    }
    /**
     * Post-increment: with lastAssignedId at 0 this returns 0 and leaves 1 for the next task.
     */
    private int getNewId() {
        int id = lastAssignedId;
        lastAssignedId++;
        return id;
    }

    /**
     * Writes no files itself; it starts SaveModelService with the target file name as an extra, so
     * the write happens after this returns.
     */
    public void saveActivities() {
        // Launch async service request to save model to internal storage:
        Intent saveIntent = new Intent(context, SaveModelService.class);
        saveIntent.putExtra(SaveModelService.FILE_NAME_EXTRA, PERSISTENT_FILE_NAME);
        context.startService(saveIntent);

        // Save backups in case of model corruption in primary location
        SharedPreferences prefs = context.getSharedPreferences(MODEL_PREFERENCE_NAME, Context.MODE_PRIVATE);
        boolean hasBackup = prefs.contains(LAST_BACKUP_PREF_NAME);
        // The fallback value only matters when hasBackup is false, and in that case the time check
        // below is short-circuited.
        long lastBackup = prefs.getLong(LAST_BACKUP_PREF_NAME, System.currentTimeMillis());

        // Trace: the first save uses default index 1, writes daysSinceI.bak.1 and stores 2; saves
        // more than a day apart fill slots 2 to 5; a stored 6 wraps to 1, so at most five backups
        // rotate.
        if (!hasBackup || (System.currentTimeMillis() - lastBackup) > BACKUP_DELAY) {
            // Restore to the beginning index if we've made too many backups
            int backupIndex = prefs.getInt(BACKUP_INDEX_PREF_NAME, 1);
            if (backupIndex > NUM_BACKUP_FILES) {
               backupIndex = 1;
            }

            String backupFileName = BACKUP_FILE_PREFIX + backupIndex;

            // Update backup preferences
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(LAST_BACKUP_PREF_NAME, System.currentTimeMillis());
            editor.putInt(BACKUP_INDEX_PREF_NAME, ++backupIndex);
            // Preferences are committed before the backup service starts, so the slot and time
            // advance regardless of how that save turns out.
            editor.commit();

            // Save this model to file
            Intent backupSaveIntent = new Intent(context, SaveModelService.class);
            backupSaveIntent.putExtra(SaveModelService.FILE_NAME_EXTRA, backupFileName);
            context.startService(backupSaveIntent);
        }
    }

    /**
     * Wraps the live list reference and the next id, the same shape loadActivities reads back.
     */
    public PersistableModelWrapper getModelWrapper() {
        PersistableModelWrapper wrapper = new PersistableModelWrapper();
        wrapper.setActivities(activities);
        wrapper.setLastId(lastAssignedId);
        return wrapper;
    }

    /**
     * Returns null when the files directory is not a directory; otherwise the files whose names
     * start with BACKUP_FILE_PREFIX, in no set order.
     */
    public File[] getAvailableBackupFiles() {
        File[] backupFiles = null;
        File internalStoragePath = context.getFilesDir();
        if (internalStoragePath.isDirectory()) {
            FilenameFilter backupFilter = new BackupFilenameFilter();
            backupFiles = internalStoragePath.listFiles(backupFilter);
        }

        return backupFiles;
    }

    /**
     * If the named file cannot be read, loadActivities requests a platform restore, yet listeners
     * are still notified and the current list is saved. The save may also start a new rotating
     * backup when one is due.
     */
    public void restoreBackupFile(File file) {
        loadActivities(file.getName());
        notifyModelListeners();
        saveActivities();   // Save this model over the PERSIST filename
    }

    private class BackupFilenameFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            return (name != null && name.startsWith(BACKUP_FILE_PREFIX));
        }
    }

    private class BackupRestoreObserver extends RestoreObserver {
        @Override
        public void restoreFinished(int error) {
            // Error code 0 means the restore succeeded; any other value leaves the in-memory model
            // as it was.
            if (error == 0) {
                loadActivities(PERSISTENT_FILE_NAME);
                notifyModelListeners();
            }
        }
    }
}
