/*
 * Checks the rules of Task, History, TaskComparator and Model on dates taken relative to now, so
 * every expected day count follows from the days-ago arguments. The helper builds a task with id 1
 * from a name, a threshold and the days on which it was done, and Integer.MIN_VALUE as the
 * threshold stands for a task with no threshold. Further tests cover the JSON round trip, the
 * upgrade of an older History field through reflection, and how the Model hands out ids and counts
 * tasks by state.
 */
package com.bravanex.model;

import com.bravanex.model.comparator.TaskComparator;

import com.bravanex.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static com.bravanex.TestSupport.DAY;
import static com.bravanex.TestSupport.daysAgo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TaskRulesTest {

    static Task task(String name, int threshold, int... daysAgo) {
        Task task = new Task(1);
        task.setName(name);
        task.setThreshold(threshold);
        for (int days : daysAgo) {
            task.markDone(daysAgo(days));
        }
        return task;
    }

    @Test
    public void daysSinceOverdueAndAlmostOverdue() {
        // Done 3 days ago with threshold 2: 3 days since, 3 - 2 = 1 day overdue, and an overdue
        // task is not also almost overdue.
        Task late = task("late", 2, 3);
        assertEquals(3, late.getDaysSince());
        assertEquals(1, late.getDaysOverdue());
        assertTrue(late.isOverdue());
        assertFalse(late.isAlmostOverdue());

        // With threshold 10, 9 days counts as almost overdue, while 8 days, four fifths of it,
        // does not.
        assertTrue(task("near", 10, 9).isAlmostOverdue());
        assertFalse(task("at four fifths", 10, 8).isAlmostOverdue());
        assertFalse(task("fresh", 10, 0).isOverdue());

        // Without a threshold even 400 days gives no overdue days and no next occurrence.
        Task noThreshold = task("none", Integer.MIN_VALUE, 400);
        assertEquals(0, noThreshold.getDaysOverdue());
        assertFalse(noThreshold.isOverdue());
        assertNull(noThreshold.getNextOccurance());
    }

    @Test
    public void nextOccurrenceAndOnTimePercent() {
        // Done 10, 3 and 0 days ago with threshold 5: the next date is the newest plus 5 days,
        // which is 5 days from today.
        Task task = task("t", 5, 10, 3, 0);
        Date last = task.getHistory().getMostRecent();
        assertEquals(last.getTime() + 5 * DAY, task.getNextOccurance().getTime());
        assertEquals(5, task.getDaysUntil());
        // gaps of 7 (late) and 3 (on time) days
        assertEquals(0.5f, task.getOnTimePercent(), 0.001f);
        // A single occurrence leaves no gap to judge, so the percentage is 0.
        assertEquals(0f, task("once", 5, 1).getOnTimePercent(), 0f);
    }

    @Test
    public void historyIsNewestFirstAveragesAndPrunes() {
        // Dates added as 7, 10 and 1 days ago must come back newest first, and the note stays with
        // its own date, which ends up at index 2.
        History history = new History();
        history.addInstance(daysAgo(7));
        history.addInstance(daysAgo(10), "oldest");
        history.addInstance(daysAgo(1));
        List<Date> dates = history.getInstances();
        assertTrue(dates.get(0).after(dates.get(1)) && dates.get(1).after(dates.get(2)));
        assertEquals("oldest", history.getOccurrances().get(2).getNotes());
        // Gaps are 10 - 7 = 3 and 7 - 1 = 6 days, averaging 4.5.
        assertEquals(4.5f, history.getAvgInterval(), 0.01f);

        // Pruning keeps only the newest date, so no gap is left and the average falls to 0.
        history.prune();
        assertEquals(1, history.getCount());
        assertEquals(dates.get(0), history.getMostRecent());
        assertEquals(0f, history.getAvgInterval(), 0f);
    }

    @Test
    public void comparatorPutsMostOverdueFirstAndUnthresholdedLastByName() {
        // Expected order: overdue tasks by days overdue (very late 18, late 3), then the task
        // within its threshold, then the two without a threshold ordered by name whatever their
        // age.
        List<Task> tasks = new ArrayList<Task>(Arrays.asList(
                task("zeta", Integer.MIN_VALUE, 1), task("ok", 10, 1), task("alpha", Integer.MIN_VALUE, 50),
                task("very late", 2, 20), task("late", 2, 5)));
        Collections.sort(tasks, new TaskComparator());
        String[] names = new String[tasks.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = tasks.get(i).getName();
        }
        assertEquals(Arrays.asList("very late", "late", "ok", "alpha", "zeta"), Arrays.asList(names));
    }

    @Test
    public void jsonRoundTripKeepsFieldsHistoryAndNotes() throws Exception {
        // Done 6 and 2 days ago with threshold 4; the newest occurrence gets a note containing a
        // comma, which must come back unchanged.
        Task task = task("json", 4, 6, 2);
        task.setNotificationHour(9);
        task.setNotificationEnabled(false);
        task.setLastReminderSent(daysAgo(1));
        task.replaceHistoryInstanceAt(new HistoryInstanceHolder(task.getHistory().getMostRecent(), "a, b"), 0);
        JSONObject json = task.toJSONObject();

        // Reading into Task(5) keeps the constructor's id 5, while a Task made without an id takes
        // 1 from the JSON.
        Task copy = new Task(5);
        copy.fromJSONObject(json);
        assertEquals(5, copy.getId());
        assertEquals("json", copy.getName());
        assertEquals(4, copy.getThreshold());
        assertEquals(9, copy.getNotificationHour());
        assertFalse(copy.isNotificationEnabled());
        assertEquals(task.getLastReminderSent(), copy.getLastReminderSent());
        assertEquals(task.getHistory().getInstances(), copy.getHistory().getInstances());
        assertEquals("a, b", copy.getHistory().getOccurrances().get(0).getNotes());
        Task unnumbered = new Task();
        unnumbered.fromJSONObject(json);
        assertEquals(1, unnumbered.getId());

        // With the notification hour and the history's n entry taken out, reading still succeeds:
        // the hour falls back to 1, both dates remain and the newest note reads as empty.
        json.remove(Task.NOTIFICATION_HOUR_KEY);
        json.getJSONObject(Task.HISTORY_KEY).remove("n");
        copy = new Task(6);
        copy.fromJSONObject(json);
        assertEquals(1, copy.getNotificationHour());
        assertEquals(2, copy.getHistory().getCount());
        assertEquals("", copy.getHistory().getOccurrances().get(0).getNotes());
    }

    @Test
    public void olderDatesListIsUpgradedToOccurrences() throws Exception {
        History history = new History();
        // Reflection sets the older _instances list of plain dates; the first read must turn them
        // into occurrences with empty notes and clear the older field.
        Field old = History.class.getDeclaredField("_instances");
        old.setAccessible(true);
        old.set(history, new ArrayList<Date>(Arrays.asList(daysAgo(1), daysAgo(5))));
        assertEquals(2, history.getCount());
        assertEquals(daysAgo(1).getTime(), history.getMostRecent().getTime(), 1000);
        assertEquals("", history.getOccurrances().get(1).getNotes());
        assertNull(old.get(history));
        // an older model saved with no dates has no occurrence list at all
        History empty = new History();
        Field current = History.class.getDeclaredField("_occurrances");
        current.setAccessible(true);
        // A null _occurrances list must read as a count of 0 rather than fail.
        current.set(empty, null);
        assertEquals(0, empty.getCount());
    }

    @Test
    public void modelIdsAreNeverReusedAndCountsCoverEveryTask() throws Exception {
        // The fresh model is expected to hand out ids from 0.
        Model model = TestSupport.freshModel();
        Task first = model.addActivity("late", daysAgo(8), 2);
        Task second = model.addActivity("near", daysAgo(9), 10);
        model.addActivity("none", daysAgo(30), Integer.MIN_VALUE);
        model.addActivity("fresh", daysAgo(0), 0);
        assertEquals(0, first.getId());
        assertEquals(1, second.getId());
        // Removing id 1 does not free it: ids 0 to 3 are already given out, so the next task gets
        // 4.
        model.removeActivity(second);
        assertEquals(4, model.addActivity("again", daysAgo(9), 10).getId());
        // Left are late (8 days, threshold 2, overdue), again (9 of 10 days, almost overdue), and
        // none and fresh, which both count as ok, so a task without a threshold falls in the ok
        // count.
        assertEquals(1, model.getOverdueCount());
        assertEquals(1, model.getAlmostOverdueCount());
        assertEquals(2, model.getOkCount());
    }
}
