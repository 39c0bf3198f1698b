/*
 * Robolectric tests for the task detail screen, driven end to end. Each test builds the main list,
 * taps the single task's row, and starts DetailActivity with the intent that tap produced. It then
 * finds a page of the screen by its fragment type and checks its text, list rows or drawn pixels.
 * setUp gives every test one task, Mow, with a 7-day threshold and dates 20, 14 and 2 days ago, so
 * every expected figure follows from the gaps of 6 and 12 days. Native graphics mode makes views
 * render real pixels, which the chart tests count by colour.
 */
package com.bravanex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravanex.R;
import com.bravanex.TestSupport;
import com.bravanex.model.Model;
import com.bravanex.model.Task;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;

import static com.bravanex.TestSupport.daysAgo;
import static com.bravanex.TestSupport.idle;
import static com.bravanex.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailActivityTest {
    private Model model;
    private Task task;

    @Before
    public void setUp() throws Exception {
        model = TestSupport.freshModel();
        // Adding the task records one date 20 days ago, and the two markDone calls bring the
        // history to three dates, which is the count of 3 the details page expects.
        task = model.addActivity("Mow", daysAgo(20), 7);
        model.markDone(task, daysAgo(14));
        model.markDone(task, daysAgo(2));
    }

    /** Opens the details as a tap on the task's row in the main list does. */
    private ActivityController<DetailActivity> openController() {
        MainView main = Robolectric.buildActivity(MainView.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.activity_list);
        // Row 0 is the only task. The click makes MainView start an intent rather than show the
        // details itself, so that intent is read back and replayed into a DetailActivity built
        // here.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        idle();
        return controller;
    }

    private DetailActivity open() {
        return openController().get();
    }

    /**
     * Returns the view of the first attached fragment of the given type. When none is attached the
     * AssertionError names the type, so the test fails on the missing page rather than on a null
     * view later.
     */
    private static View page(DetailActivity detail, Class<? extends Fragment> type) {
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type + " not shown");
    }

    /** Pixels of the given colour when the view is drawn at 400 x 300. */
    private static int pixels(View chart, int color) {
        // The chart is not attached to a window, so it is measured and laid out at exactly 400 x
        // 300 before drawing; without this it would have no size and draw nothing.
        chart.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 400, 300);
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 300; y++) {
                // Only exact ARGB matches are counted, so blended edge shades do not add to the
                // total; callers only test for zero or for more than zero.
                count += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void detailsShowTheTaskFigures() {
        View details = page(open(), DetailsFragment.class);
        assertEquals("Mow", text(details, R.id.detail_view_title));
        assertEquals("7", text(details, R.id.threshold_value));
        // With a threshold of 7 and gaps of 6 and 12 days, the average is (6 + 12) / 2 = 9, and
        // one of the two gaps is within the threshold, giving 50% on time.
        assertEquals("9", text(details, R.id.avg_interval_value));
        assertEquals("3", text(details, R.id.count_value));
        assertEquals("50%", text(details, R.id.on_time_value));
        DateFormat df = android.text.format.DateFormat.getMediumDateFormat(details.getContext());
        // The expected date uses the same medium format from the view's context, so the check does
        // not depend on the locale the test runs in.
        assertEquals(df.format(task.getNextOccurance()), text(details, R.id.next_sched_value));
        assertEquals("On", text(details, R.id.notifications_value));
    }

    @Test
    public void unknownTaskShowsTheErrorDialog() {
        // The intent carries task id 999 under the task key instead of coming from a row tap, and
        // the screen is expected to answer with the cannot-find-task alert.
        Intent intent = new Intent().putExtra("com.bravanex.model.Task", 999);
        Robolectric.buildActivity(DetailActivity.class, intent).setup();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(dialog.getContext().getString(R.string.unable_to_find_task_error),
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void historyNotesAreEditedDeletedAndCleared() {
        ActivityController<DetailActivity> controller = openController();
        DetailActivity detail = controller.get();
        ListView history = (ListView) page(detail, HistoryListFragment.class).findViewById(R.id.history_list_view);
        // One row per date, newest first. Row 0 holds the date 2 days ago, and its note icon is
        // dimmed to 0.45 while it has no note.
        assertEquals(3, history.getAdapter().getCount());
        View newest = history.getChildAt(0);
        DateFormat df = android.text.format.DateFormat.getMediumDateFormat(detail);
        assertEquals(df.format(task.getHistory().getMostRecent()), text(newest, R.id.historyDate));
        assertEquals(0.45f, newest.findViewById(R.id.noteIcon).getAlpha(), 0.001f);

        // Tapping row 1, the date 14 days ago, starts the note editor; the started intent is kept
        // so the result can be delivered against that request.
        history.performItemClick(history.getChildAt(1), 1, 0);
        Intent request = shadowOf(detail).getNextStartedActivity();
        // Pausing and stopping the details, then restarting, delivering the result and only then
        // resuming, follows the order Android uses when an activity started for a result returns.
        controller.pause().stop();
        OccurranceActivity notes = Robolectric.buildActivity(OccurranceActivity.class, request).setup().get();
        ((TextView) notes.findViewById(R.id.notesTextView)).setText("sharpened blade");
        shadowOf(notes).clickMenuItem(R.id.save_notes);
        assertEquals(Activity.RESULT_OK, shadowOf(notes).getResultCode());
        controller.restart().start();
        shadowOf(detail).receiveResult(request, Activity.RESULT_OK, shadowOf(notes).getResultIntent());
        controller.resume();
        idle();
        // Index 1 of the occurrence list is the date edited through row 1, so the model list and
        // the history rows share newest-first order.
        assertEquals("sharpened blade", task.getHistory().getOccurrances().get(1).getNotes());
        // The list is looked up again after resume rather than reusing the earlier reference, so
        // the checks read the view the fragment holds now.
        history = (ListView) page(detail, HistoryListFragment.class).findViewById(R.id.history_list_view);
        assertEquals("sharpened blade", text(history.getChildAt(1), R.id.historyNotes));
        assertEquals(1f, history.getChildAt(1).findViewById(R.id.noteIcon).getAlpha(), 0.001f);

        // Context menu item 0 deletes the long-pressed date, here the newest. The noted date then
        // moves to index 0, and the details page count falls to 2.
        assertTrue(history.showContextMenuForChild(history.getChildAt(0)));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        idle();
        assertEquals(2, task.getHistory().getCount());
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("sharpened blade", task.getHistory().getOccurrances().get(0).getNotes());
        assertEquals("2", text(page(detail, DetailsFragment.class), R.id.count_value));

        // Clearing history leaves one date, not zero, as the expected count of 1 on both the model
        // and the page shows.
        shadowOf(detail).clickMenuItem(R.id.clear_history_item);
        idle();
        assertEquals(1, task.getHistory().getCount());
        assertEquals("1", text(page(detail, DetailsFragment.class), R.id.count_value));
    }

    @Test
    public void barChartSwitchesBetweenWeekdayAndMonth() {
        DetailActivity detail = open();
        // Child 0 of the bar chart page is the spinner and child 1 the chart. Choosing spinner
        // entry 1 must swap in a new chart view while the layout keeps exactly two children.
        ViewGroup layout = (ViewGroup) page(detail, BarChartFragment.class);
        Spinner spinner = (Spinner) layout.getChildAt(0);
        View weekdays = layout.getChildAt(1);
        // This only checks that some pixels of the colour are drawn, not where they are drawn.
        assertTrue(pixels(weekdays, 0xFF3D5AAE) > 0);
        spinner.setSelection(1);
        idle();
        assertEquals(2, layout.getChildCount());
        assertNotSame(weekdays, layout.getChildAt(1));
        assertTrue(pixels(layout.getChildAt(1), 0xFF3D5AAE) > 0);
    }

    @Test
    public void lineChartDrawsIntervalsAverageAndTarget() {
        View chart = page(open(), GChartFragment.class);
        // Each of the three colours must appear somewhere in the drawn line chart.
        assertTrue(pixels(chart, 0xFF90B328) > 0);
        assertTrue(pixels(chart, 0xFF9D2E14) > 0);
        assertTrue(pixels(chart, 0xFF3D5AAE) > 0);

        // After history is cleared through the shared model, a newly opened detail screen must
        // draw no pixels of 0xFF3D5AAE.
        model.clearHistory(task);
        idle();
        assertEquals(0, pixels(page(open(), GChartFragment.class), 0xFF3D5AAE));
    }
}
