package com.bravanex.model;

import com.bravanex.model.comparator.TaskComparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        Task late = task("late", 2, 3);
        assertEquals(3, late.getDaysSince());
        assertEquals(1, late.getDaysOverdue());
        assertTrue(late.isOverdue());
        assertFalse(late.isAlmostOverdue());

        assertTrue(task("near", 10, 9).isAlmostOverdue());
        assertFalse(task("at four fifths", 10, 8).isAlmostOverdue());
        assertFalse(task("fresh", 10, 0).isOverdue());

        Task noThreshold = task("none", Integer.MIN_VALUE, 400);
        assertEquals(0, noThreshold.getDaysOverdue());
        assertFalse(noThreshold.isOverdue());
        assertNull(noThreshold.getNextOccurance());
    }

    @Test
    public void nextOccurrenceAndOnTimePercent() {
        Task task = task("t", 5, 10, 3, 0);
        Date last = task.getHistory().getMostRecent();
        assertEquals(last.getTime() + 5 * DAY, task.getNextOccurance().getTime());
        assertEquals(5, task.getDaysUntil());
        // gaps of 7 (late) and 3 (on time) days
        assertEquals(0.5f, task.getOnTimePercent(), 0.001f);
        assertEquals(0f, task("once", 5, 1).getOnTimePercent(), 0f);
    }

    @Test
    public void historyIsNewestFirstAveragesAndPrunes() {
        History history = new History();
        history.addInstance(daysAgo(7));
        history.addInstance(daysAgo(10), "oldest");
        history.addInstance(daysAgo(1));
        List<Date> dates = history.getInstances();
        assertTrue(dates.get(0).after(dates.get(1)) && dates.get(1).after(dates.get(2)));
        assertEquals("oldest", history.getOccurrances().get(2).getNotes());
        assertEquals(4.5f, history.getAvgInterval(), 0.01f);

        history.prune();
        assertEquals(1, history.getCount());
        assertEquals(dates.get(0), history.getMostRecent());
        assertEquals(0f, history.getAvgInterval(), 0f);
    }

    @Test
    public void comparatorPutsMostOverdueFirstAndUnthresholdedLastByName() {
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
}
