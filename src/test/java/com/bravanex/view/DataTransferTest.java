package com.bravanex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.backup.BackupDataInput;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.widget.ListView;

import com.bravanex.R;
import com.bravanex.TestSupport;
import com.bravanex.model.CSVGenerator;
import com.bravanex.model.HistoryInstanceHolder;
import com.bravanex.model.ICSVGeneratorResultHandler;
import com.bravanex.model.Model;
import com.bravanex.model.Task;
import com.bravanex.model.backup.ModelBackupAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.bravanex.TestSupport.daysAgo;
import static com.bravanex.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataTransferTest {
    private Application app;
    private Model model;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        model = TestSupport.freshModel();
        // Runnable::run executes each AsyncTask inline, so its result is ready by the next idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Export needs mounted storage; one test unmounts it on purpose.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Two tasks: Floss with one date and no note, and Bake with two dates whose newest carries the
     * note rye, which names() turns into Floss1 and Bake2rye.
     */
    private Task addTasks() {
        model.addActivity("Floss", daysAgo(3), 1);
        Task task = model.addActivity("Bake", daysAgo(9), 7);
        model.markDone(task, daysAgo(2));
        model.replaceHistoryItemAt(task, new HistoryInstanceHolder(task.getHistory().getMostRecent(), "rye"), 0);
        return task;
    }

    private MainView launch() {
        return Robolectric.buildActivity(MainView.class).setup().get();
    }

    private static int listed(MainView main) {
        return ((ListView) main.findViewById(R.id.activity_list)).getAdapter().getCount();
    }

    /** Makes an app that takes the given action for text/plain, as the platform would list it. */
    private void installAppFor(String action) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "other.app.Receiver";
        // Resolves the action for text/plain to another package, so share and pick intents find a
        // receiver.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action).setType("text/plain"), info);
    }

    private static List<String> names(Model model) {
        List<String> names = new ArrayList<String>();
        for (Task task : model.getActivities()) {
            // Each task reduces to name, history count and newest note, such as Bake2rye, so task
            // lists from different models can be compared.
            names.add(task.getName() + task.getHistory().getCount() + task.getHistory().getOccurrances().get(0).getNotes());
        }
        return names;
    }

    @Test
    public void tasksAreSavedBackedUpDailyAndLoadedOnANewStart() throws Exception {
        addTasks();
        List<String> before = names(model);
        // After the queued services run, the saved file exists, its temporary copy is gone, one
        // backup copy exists and the platform's backup manager has been told of the change.
        TestSupport.runQueuedServices();
        assertTrue(app.getFileStreamPath(Model.PERSISTENT_FILE_NAME).exists());
        assertFalse(app.getFileStreamPath(Model.PERSISTENT_FILE_NAME + ".tmp").exists());
        assertEquals(1, model.getAvailableBackupFiles().length);
        assertTrue(shadowOf(new android.app.backup.BackupManager(app)).isDataChanged());

        // A fresh singleton loads the saved file; a task added then must get an id that no loaded
        // task holds.
        Model reloaded = TestSupport.freshModel();
        assertEquals(before, names(reloaded));
        Task added = reloaded.addActivity("New", daysAgo(0), 3);
        for (Task task : reloaded.getActivities()) {
            assertTrue(task == added || task.getId() != added.getId());
        }
    }

    @Test
    public void missingFileAsksThePlatformForARestore() throws Exception {
        ShadowLog.clear();
        TestSupport.freshModel();
        assertTrue(ShadowLog.getLogsForTag("BackupManager").get(0).msg.startsWith("requestRestore"));
    }

    @Test
    public void backupAgentRunsTheFileHelperUnderTheModelLock() throws Exception {
        addTasks();
        TestSupport.runQueuedServices();
        ModelBackupAgent agent = Robolectric.buildBackupAgent(ModelBackupAgent.class).create().get();
        ParcelFileDescriptor state = ParcelFileDescriptor.open(new File(app.getCacheDir(), "state"),
                ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
        // The entity key joins FILE_BACKUP_KEY and the file name with a colon; after backup and
        // restore a fresh Model still reads both tasks.
        agent.onBackup(null, BackupDataOutputFactory.newInstance(), state);
        BackupDataInput input = BackupDataInputBuilder.newBuilder()
                .addEntity(BackupDataEntity.create(ModelBackupAgent.FILE_BACKUP_KEY + ":" + Model.PERSISTENT_FILE_NAME, new byte[0]))
                .build();
        agent.onRestore(input, 1, state);
        assertEquals(2, TestSupport.freshModel().getActivities().size());
    }

    @Test
    public void restoreListsBackupsNewestFirstAndLoadsThePickedOne() throws Exception {
        model.addActivity("Old", daysAgo(1), 5);
        TestSupport.runQueuedServices();
        // a day passes: the next change writes the second backup
        app.getSharedPreferences("com.bravanex.model.Model.PREFERENCES", Context.MODE_PRIVATE).edit()
                .putLong("last_backup", System.currentTimeMillis() - 2 * TestSupport.DAY).commit();
        model.addActivity("Newer", daysAgo(1), 5);
        TestSupport.runQueuedServices();
        // The first backup, suffix 1, is dated a day back so that in the newest-first list it
        // comes second.
        File first = app.getFileStreamPath(Model.BACKUP_FILE_PREFIX + 1);
        assertTrue(first.setLastModified(System.currentTimeMillis() - TestSupport.DAY));
        // With the model emptied, the one task shown after restore can only come from the backup.
        model.removeAllActivities();
        ActivityController<MainView> controller = Robolectric.buildActivity(MainView.class).setup();

        shadowOf(controller.get()).clickMenuItem(R.id.restore_data_item);
        idle();
        // the screen turns while the list is open: the platform makes the dialog anew
        MainView main = controller.recreate().get();
        idle();
        // The dialog made after recreation lists both backups; item 1, the older one, holds only
        // Old.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(1);
        idle();
        assertEquals(1, listed(main));
        assertEquals("Old", model.getActivities().get(0).getName());
        // The restored tasks must also be saved, so a fresh Model reads Old.
        TestSupport.runQueuedServices();
        assertEquals("Old", TestSupport.freshModel().getActivities().get(0).getName());
    }

    @Test
    public void restoreWithoutBackupsSaysSo() {
        shadowOf(launch()).clickMenuItem(R.id.restore_data_item);
        idle();
        // With no backup files a message dialog is shown instead of a list.
        String message = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        assertTrue(message.startsWith("There are no backup files"));
    }

    /**
     * Installs a share receiver, runs export and checks the ACTION_SEND text/plain intent; the
     * file's Uri is in EXTRA_STREAM.
     */
    private Uri export(MainView main) throws Exception {
        installAppFor(Intent.ACTION_SEND);
        shadowOf(main).clickMenuItem(R.id.export_csv_item);
        idle();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        return share.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void exportSharesTheTasksAsJsonAndDeletesTheFileAfterwards() throws Exception {
        addTasks();
        MainView main = launch();
        Uri uri = export(main);
        File file = new File(uri.getPath());
        assertEquals(model.getJSONString(), new String(Files.readAllBytes(file.toPath())));
        // Export also starts an activity for result, and it is the RESULT_OK reply to it that is
        // followed by the file being gone.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent());
        assertFalse(file.exists());
    }

    @Test
    public void exportWithoutReceiverOrStorageTellsTheUser() {
        MainView main = launch();
        // this app takes text/plain shares itself: leave no app at all that does
        shadowOf(app.getPackageManager()).clearIntentFilterForActivity(new ComponentName(app, MainView.class));
        // With no receiver export shows the unableToTransferFile dialog; with storage unmounted it
        // shows a toast instead.
        shadowOf(main).clickMenuItem(R.id.export_csv_item);
        idle();
        assertEquals(app.getString(R.string.unableToTransferFile),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        shadowOf(main).clickMenuItem(R.id.export_csv_item);
        assertEquals(app.getString(R.string.unableToAccessExternalStorage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importAddsTheChosenFilesTasksWithNewIds() throws Exception {
        addTasks();
        MainView main = launch();
        Uri uri = export(main);
        // Takes the export's for-result request off the queue so the next started activity is the
        // picker.
        shadowOf(main).getNextStartedActivityForResult();

        installAppFor(Intent.ACTION_GET_CONTENT);
        shadowOf(main).clickMenuItem(R.id.import_csv_item);
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Returning the exported Uri as the pick result adds its two tasks beside the two already
        // there, alike in name, dates and note, but all four ids are distinct.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        assertEquals(4, listed(main));
        List<String> all = names(model);
        assertEquals(2, Collections.frequency(all, "Bake2rye"));
        assertEquals(2, Collections.frequency(all, "Floss1"));
        Set<Integer> ids = new HashSet<Integer>();
        for (Task task : model.getActivities()) {
            ids.add(task.getId());
        }
        assertEquals(4, ids.size());
    }

    @Test
    public void startedByAShareImportsItAndAnUnreadableFileIsReported() throws Exception {
        addTasks();
        Uri uri = export(launch());
        model.removeAllActivities();
        // A launch intent shaped like an incoming share: ACTION_SEND, text/plain and the file in
        // EXTRA_STREAM.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, uri);
        MainView main = Robolectric.buildActivity(MainView.class, share).setup().get();
        idle();
        assertEquals(2, listed(main));

        // A Uri to a file never written makes the import fail with the taskTransferError toast.
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(app.getCacheDir(), "missing.json")));
        Robolectric.buildActivity(MainView.class, share).setup();
        idle();
        assertEquals(app.getString(R.string.taskTransferError), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void csvCallWritesAHeaderAndALinePerOccurrence() throws Exception {
        Task task = addTasks();
        final Uri[] result = new Uri[1];
        // The one-element array lets the anonymous handler pass the Uri out, since it can only
        // capture final locals.
        new CSVGenerator(new ICSVGeneratorResultHandler() {
            public void handleGeneratedCSV(Uri uri) {
                result[0] = uri;
            }
        }).execute(app);
        idle();
        List<String> lines = Files.readAllLines(new File(result[0].getPath()).toPath());
        assertEquals(Model.CSV_FILE_NAME, new File(result[0].getPath()).getName());
        assertEquals("Version:1", lines.get(0));
        assertEquals(Task.getHeader().trim(), lines.get(1));
        // Version line, header line, then one line per occurrence: one for Floss and two for Bake.
        assertEquals(2 + 1 + 2, lines.size());
        // Task order in the file is not fixed, so the first Bake line, at index 2 or 3, is picked
        // by its id prefix, and it must end with the quoted note.
        String bake = lines.get(2).startsWith(task.getId() + ",") ? lines.get(2) : lines.get(3);
        assertTrue(bake, bake.startsWith(task.getId() + ",Bake,true,,,1,0,") && bake.endsWith(",\"rye\""));
    }
}
