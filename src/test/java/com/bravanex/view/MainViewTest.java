/*
 * Robolectric tests of the main task list, the create/edit screen, and the dialogs they open. Each
 * test seeds the model before launching MainView, then drives the UI as a user would: long-press
 * menus shown as alert dialogs, menu item clicks, date and hour pickers found by fragment tag, and
 * typed field values. It then checks both the model and the rendered rows. Rows are built straight
 * from the list adapter, so their content is read without relying on which children the list has
 * laid out. As the tests use them, context menu item 0 edits a task, 1 marks it done and 2 deletes
 * it.
 */
package com.bravanex.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bravanex.R;
import com.bravanex.TestSupport;
import com.bravanex.model.Model;
import com.bravanex.model.Task;
import com.bravanex.util.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import static com.bravanex.TestSupport.daysAgo;
import static com.bravanex.TestSupport.idle;
import static com.bravanex.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainViewTest {
    private Model model;

    @Before
    public void setUp() throws Exception {
        model = TestSupport.freshModel();
    }

    /**
     * Asks the adapter for a new view with a null convertView, so each call renders the task's
     * current state, independent of the list's existing children.
     */
    private static View row(MainView activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.activity_list);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Returns the resource id of the drawable the badge background was created from, as recorded
     * by Robolectric's shadow; the tests use it to tell the error, warning and complete badges
     * apart.
     */
    private static int badge(View row) {
        return shadowOf(row.findViewById(R.id.icon).getBackground()).getCreatedFromResId();
    }

    @Test
    public void mainScreenListsTasksMostOverdueFirstWithCounters() {
        // Days since last done against each threshold: 1 of 10, 12 of 5, 9 of 10, and 3 with
        // Integer.MIN_VALUE, which the screens treat as having no threshold.
        model.addActivity("Water plants", daysAgo(1), 10);
        model.addActivity("Change filter", daysAgo(12), 5);
        model.addActivity("Call mum", daysAgo(9), 10);
        model.addActivity("Read", daysAgo(3), Integer.MIN_VALUE);

        MainView activity = Robolectric.buildActivity(MainView.class).setup().get();

        assertNotNull(activity.getSupportActionBar());
        ListView list = (ListView) activity.findViewById(R.id.activity_list);
        assertEquals(4, list.getAdapter().getCount());
        // Change filter is 12 - 5 = 7 days past its threshold, the most overdue, so it heads the
        // list with 12 in its badge and the error drawable. The task with no threshold sorts last
        // with an empty due line.
        View first = row(activity, 0);
        assertEquals("Change filter", text(first, R.id.toptext));
        assertEquals("12", text(first, R.id.icon));
        assertTrue(text(first, R.id.bottomtext).startsWith("Due: "));
        assertEquals(R.drawable.error, badge(first));
        assertEquals("Call mum", text(row(activity, 1), R.id.toptext));
        assertEquals(R.drawable.warning, badge(row(activity, 1)));
        assertEquals(R.drawable.complete, badge(row(activity, 2)));
        assertEquals("Read", text(row(activity, 3), R.id.toptext));
        assertEquals("", text(row(activity, 3), R.id.bottomtext));

        // The counters add up to the four tasks: one error, one warning and two good, so the task
        // with no threshold is counted as good.
        assertEquals("1", text(activity.getWindow().getDecorView(), R.id.errorCountField));
        assertEquals("1", text(activity.getWindow().getDecorView(), R.id.warningCountField));
        assertEquals("2", text(activity.getWindow().getDecorView(), R.id.goodCountField));
    }

    private static ActivityController<MainView> launch() {
        return Robolectric.buildActivity(MainView.class).setup();
    }

    /** Long-presses a row of the list and picks an item of its context menu. */
    private static void contextMenu(MainView activity, int position, int item) {
        ListView list = (ListView) activity.findViewById(R.id.activity_list);
        idle();
        // showContextMenuForChild returns true only when a menu was shown. Robolectric presents it
        // as an AlertDialog, whose items are then clicked by index.
        assertTrue(list.showContextMenuForChild(list.getChildAt(position)));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        idle();
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private static AlertDialog dialogOf(FragmentActivity activity, String tag) {
        // Pending fragment transactions run first, because a DialogFragment shown by the preceding
        // click may not be added yet, and findFragmentByTag would then return null.
        activity.getSupportFragmentManager().executePendingTransactions();
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void pickDate(FragmentActivity activity, Calendar date) {
        DatePickerDialog picker = (DatePickerDialog) dialogOf(activity, "fragment_date_picker");
        // Calendar months are 0-based, like the month DatePickerDialog.updateDate takes, so the
        // fields pass through unchanged.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static CreateActivity openCreate(MainView main, int menuItem, int position) {
        // A negative menuItem opens the add screen from the action bar; otherwise it is the
        // context menu index used on the row at position. Either way the started intent must name
        // CreateActivity and is replayed into a new one.
        if (menuItem < 0) {
            shadowOf(main).clickMenuItem(R.id.add_item);
        } else {
            contextMenu(main, position, menuItem);
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CreateActivity.class, intent).setup().get();
    }

    private static void type(CreateActivity create, int id, String value) {
        ((TextView) create.findViewById(id)).setText(value);
    }

    @Test
    public void createTaskWithPickedDateAndHour() {
        ActivityController<MainView> controller = launch();
        CreateActivity create = openCreate(controller.get(), -1, 0);
        type(create, R.id.edit_name_field, "Clean gutters");
        type(create, R.id.threshold_prompt, "30");
        type(create, R.id.resend_notification_prompt, "2");
        type(create, R.id.warn_before_prompt, "3");
        Calendar picked = Calendar.getInstance();
        // Four days back, so after saving, the list badge for the new task reads 4.
        picked.add(Calendar.DAY_OF_MONTH, -4);
        create.findViewById(R.id.choose_date_button).performClick();
        pickDate(create, picked);
        create.findViewById(R.id.set_hour_button).performClick();
        AlertDialog hours = dialogOf(create, "fragment_hour_picker");
        ((NumberPicker) hours.findViewById(R.id.hourNumberPicker)).setValue(3);
        hours.findViewById(R.id.pmradio).performClick();
        hours.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("3 PM", ((TextView) create.findViewById(R.id.hourText)).getText().toString());
        shadowOf(create).clickMenuItem(R.id.save_item);

        // Saving finishes the create screen. The dates are compared only after normalizeDate, so
        // the time of day in the picked Calendar does not affect the check.
        assertTrue(create.isFinishing());
        Task task = Model.getModel(create).getActivities().get(0);
        assertEquals("Clean gutters", task.getName());
        assertEquals(30, task.getThreshold());
        // Notifications were never toggled in this test, yet the task is saved with them enabled.
        assertTrue(task.isNotificationEnabled());
        assertEquals(2, task.getNotificationResendDelay());
        assertEquals(3, task.getWarningBeforeDays());
        assertEquals(15, task.getNotificationHour());
        assertEquals(DateUtils.normalizeDate(picked.getTime()), DateUtils.normalizeDate(task.getHistory().getMostRecent()));
        // The main screen is paused and resumed, as on returning from the create screen, before
        // its rows are read.
        controller.pause().resume();
        View row = row(controller.get(), 0);
        assertEquals("Clean gutters", text(row, R.id.toptext));
        assertEquals("4", text(row, R.id.icon));
    }

    @Test
    public void createNeedsNameAndEmptyThresholdMeansNone() {
        CreateActivity create = openCreate(launch().get(), -1, 0);
        // Saving with an empty name shows the name-required toast, leaves the screen open and adds
        // no task.
        shadowOf(create).clickMenuItem(R.id.save_item);
        assertEquals(create.getString(R.string.activityNameRequired), ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        assertTrue(model.getActivities().isEmpty());

        type(create, R.id.edit_name_field, "Read");
        shadowOf(create).clickMenuItem(R.id.save_item);
        // With only a name typed, the blank threshold is stored as Integer.MIN_VALUE.
        assertEquals(Integer.MIN_VALUE, model.getActivities().get(0).getThreshold());
    }

    @Test
    public void editTaskFromContextMenu() {
        model.addActivity("Walk", daysAgo(2), 7);
        ActivityController<MainView> controller = launch();
        // Context menu item 0 on row 0 opens the form filled from the task, and the date button is
        // disabled while editing.
        CreateActivity edit = openCreate(controller.get(), 0, 0);
        assertEquals("Walk", ((TextView) edit.findViewById(R.id.edit_name_field)).getText().toString());
        assertEquals("7", ((TextView) edit.findViewById(R.id.threshold_prompt)).getText().toString());
        assertFalse(edit.findViewById(R.id.choose_date_button).isEnabled());
        type(edit, R.id.edit_name_field, "Long walk");
        // A 1-day threshold on a task done 2 days ago makes it overdue, so after resume its badge
        // turns to error and the error counter reads 1. The model still holds one task, so saving
        // edited it in place.
        type(edit, R.id.threshold_prompt, "1");
        ((CompoundButton) edit.findViewById(R.id.enableNotificationsToggle)).setChecked(false);
        shadowOf(edit).clickMenuItem(R.id.save_item);

        Task task = model.getActivities().get(0);
        assertEquals(1, model.getActivities().size());
        assertEquals(1, task.getThreshold());
        assertFalse(task.isNotificationEnabled());
        controller.pause().resume();
        assertEquals("Long walk", text(row(controller.get(), 0), R.id.toptext));
        assertEquals(R.drawable.error, badge(row(controller.get(), 0)));
        assertEquals("1", text(controller.get().getWindow().getDecorView(), R.id.errorCountField));
    }

    @Test
    public void markDoneFromContextMenuAndFromBadge() {
        // Nine days against a 5-day threshold starts as an error. The notification posted under
        // the task's id must be gone once the task is marked done.
        Task task = model.addActivity("Run", daysAgo(9), 5);
        NotificationManager nm = (NotificationManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(task.getId(), new Notification());
        MainView activity = launch().get();
        assertEquals(R.drawable.error, badge(row(activity, 0)));

        // Item 1 marks the task done today: a second date, 0 days since, the complete badge, one
        // good task, and the error counter made invisible at zero.
        contextMenu(activity, 0, 1);
        assertEquals(2, task.getHistory().getCount());
        assertEquals(0, task.getDaysSince());
        assertEquals(0, shadowOf(nm).size());
        assertEquals("0", text(row(activity, 0), R.id.icon));
        assertEquals(R.drawable.complete, badge(row(activity, 0)));
        assertEquals("1", text(activity.getWindow().getDecorView(), R.id.goodCountField));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.errorCountField).getVisibility());

        ListView list = (ListView) activity.findViewById(R.id.activity_list);
        // Tapping the badge opens the date picker instead. A date two days ahead is accepted and
        // becomes the first of three instances, normalised to the task's notification hour.
        list.getChildAt(0).findViewById(R.id.icon).performClick();
        Calendar picked = Calendar.getInstance();
        picked.add(Calendar.DAY_OF_MONTH, 2);
        pickDate(activity, picked);
        List<java.util.Date> dates = task.getHistory().getInstances();
        assertEquals(3, dates.size());
        assertEquals(DateUtils.normalizeDate(picked.getTime(), task.getNotificationHour()), dates.get(0));
    }

    @Test
    public void deleteAsksFirst() {
        model.addActivity("Keep", daysAgo(1), 5);
        MainView activity = launch().get();
        // Item 2 asks before deleting: the negative button keeps the task, and the positive one
        // removes it from both the model and the list.
        contextMenu(activity, 0, 2);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, model.getActivities().size());
        contextMenu(activity, 0, 2);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(model.getActivities().isEmpty());
        assertEquals(0, ((ListView) activity.findViewById(R.id.activity_list)).getAdapter().getCount());
    }

    @Test
    public void deleteAllAsksFirst() {
        model.addActivity("One", daysAgo(1), 5);
        model.addActivity("Two", daysAgo(1), 5);
        MainView activity = launch().get();
        shadowOf(activity).clickMenuItem(R.id.delete_all_item);
        // Deleting every task is confirmed the same way: cancel keeps both tasks, and confirm
        // empties both the model and the adapter.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, model.getActivities().size());
        shadowOf(activity).clickMenuItem(R.id.delete_all_item);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(model.getActivities().isEmpty());
        assertEquals(0, ((ListView) activity.findViewById(R.id.activity_list)).getAdapter().getCount());
    }

    @Test
    public void twelveHourPicksBecomeTwentyFourHourValues() {
        // Each case is an hour, a flag and the expected 24-hour value. With the flag true, 12
        // gives 0 and 11 gives 11; with it false, 12 gives 12. The expected value is also used in
        // the task name, so each saved task can be matched to its case.
        int[][] cases = { { 12, 1, 0 }, { 12, 0, 12 }, { 11, 1, 11 } };
        for (int[] c : cases) {
            // Built without an intent, so each screen creates a new task; onHourSet is called
            // directly with a null picker rather than through the hour dialog.
            CreateActivity create = Robolectric.buildActivity(CreateActivity.class).setup().get();
            type(create, R.id.edit_name_field, "t" + c[2]);
            create.onHourSet(null, c[0], c[1] == 1);
            shadowOf(create).clickMenuItem(R.id.save_item);
        }
        // All three saves must succeed, leaving one task per case.
        assertEquals(cases.length, model.getActivities().size());
        for (int[] c : cases) {
            for (Task task : model.getActivities()) {
                if (task.getName().equals("t" + c[2])) {
                    assertEquals(c[2], task.getNotificationHour());
                }
            }
        }
    }
}
