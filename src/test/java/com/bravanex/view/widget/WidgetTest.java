/*
 * Robolectric tests of the home-screen widget: the counters drawn by WidgetProvider, the per-task
 * rows from ActivityWidgetService's factory, and the activities that header and row clicks start.
 * Each test seeds the model, creates widgets through the shadow AppWidgetManager, and reads the
 * output by applying the RemoteViews to real views. The last test checks that stopping MainView
 * pushes fresh counters to a widget that already exists.
 */
package com.bravanex.view.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bravanex.ApplicationConstants;
import com.bravanex.R;
import com.bravanex.TestSupport;
import com.bravanex.model.Model;
import com.bravanex.model.Task;
import com.bravanex.view.DetailActivity;
import com.bravanex.view.MainView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static com.bravanex.TestSupport.daysAgo;
import static com.bravanex.TestSupport.idle;
import static com.bravanex.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private Application app;
    private Model model;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        model = TestSupport.freshModel();
        // Shadow of the app's AppWidgetManager; it creates widget instances and returns the views
        // last sent to each.
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    /** A row as the launcher's list shows it: a collection child. */
    private View row(RemoteViewsService.RemoteViewsFactory factory, int position) {
        RemoteViews views = factory.getViewAt(position);
        views.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        // apply inflates the RemoteViews into real views, so their text and backgrounds can be
        // read like any other row.
        return views.apply(app, new FrameLayout(app));
    }

    @Test
    public void widgetShowsCountersAndOneRowPerTaskAndOpensTheApp() {
        // Late is 6 days against a 2-day threshold, so it is overdue by 6 - 2 = 4 days. Fine is at
        // 1 of 10 and counts as good, and with no task in warning that counter is hidden.
        Task late = model.addActivity("Late", daysAgo(6), 2);
        model.addActivity("Fine", daysAgo(1), 10);
        // two widgets on the home screen, updated in one call
        int id = widgets.createWidgets(WidgetProvider.class, R.layout.widget_layout, 2)[0];
        View widget = widgets.getViewFor(id);
        assertEquals("1", text(widget, R.id.widgetErrorCountField));
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.widgetWarningCountField).getVisibility());
        assertEquals("1", text(widget, R.id.widgetGoodCountField));

        // The service is built, and its factory obtained, with an intent carrying the widget id,
        // as a launcher would bind it.
        Intent serviceIntent = new Intent(app, ActivityWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(ActivityWidgetService.class, serviceIntent)
                .create().get().onGetViewFactory(serviceIntent);
        // onCreate fills the factory here; the next test fills it through onDataSetChanged
        // instead.
        factory.onCreate();
        assertEquals(2, factory.getCount());
        View row = row(factory, 0);
        assertEquals("Late", text(row, R.id.toptext));
        assertEquals("6", text(row, R.id.icon));
        assertEquals("Overdue by 4 days", text(row, R.id.bottomtextright));
        assertEquals(R.drawable.error_widget, shadowOf(row.findViewById(R.id.icon).getBackground()).getCreatedFromResId());

        // A click on the header must start MainView.
        widget.findViewById(R.id.widget_header).performClick();
        assertEquals(MainView.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // the launcher's list holds each row in a frame
        final FrameLayout frame = new FrameLayout(app);
        // The applied row is served from a one-item adapter, and the list is laid out at 400 x 400
        // before performItemClick, with the task's id passed as the item id.
        frame.addView(row);
        ListView list = (ListView) widget.findViewById(R.id.taskList);
        list.setAdapter(new ArrayAdapter<Object>(app, 0, new Object[] { late }) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return frame;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 400);
        list.performItemClick(frame, 0, late.getId());
        // the template's back stack starts MainView under DetailActivity
        Intent details = shadowOf(app).getNextStartedActivity();
        // When the first started intent is not the detail screen the next one is taken, so the
        // check holds whether or not MainView comes first.
        if (!details.getComponent().getClassName().equals(DetailActivity.class.getName())) {
            details = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(DetailActivity.class.getName(), details.getComponent().getClassName());
        // The detail intent must carry the tapped task's id under TASK_ID_EXTRA_KEY; the default
        // of -1 makes a missing extra fail.
        assertEquals(late.getId(), details.getIntExtra(ApplicationConstants.TASK_ID_EXTRA_KEY, -1));
    }

    @Test
    public void rowsTellWhenEachTaskIsDue() {
        // Against a 3-day threshold, 3, 2 and 4 days since give due today, tomorrow and yesterday.
        // A task done today with a 5-day threshold is due in 5 days, and no threshold leaves the
        // line empty.
        model.addActivity("today", daysAgo(3), 3);
        model.addActivity("tomorrow", daysAgo(2), 3);
        model.addActivity("yesterday", daysAgo(4), 3);
        model.addActivity("in five", daysAgo(0), 5);
        model.addActivity("no threshold", daysAgo(1), Integer.MIN_VALUE);
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(ActivityWidgetService.class)
                .create().get().onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // onDataSetChanged alone fills the factory here, without a call to onCreate.
        factory.onDataSetChanged();
        StringBuilder due = new StringBuilder();
        for (int i = 0; i < factory.getCount(); i++) {
            View row = row(factory, i);
            due.append(text(row, R.id.toptext)).append('=').append(text(row, R.id.bottomtextright)).append(';');
        }
        // Rows come out most overdue first, with the no-threshold task last and its due text
        // empty.
        assertEquals("yesterday=Due yesterday;today=Due today;tomorrow=Due tomorrow;in five=Due in 5 days;"
                + "no threshold=;", due.toString());
    }

    @Test
    public void leavingTheMainScreenRefreshesTheWidget() {
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
        // The widget is created before any task exists, so its error counter starts hidden.
        assertEquals(View.INVISIBLE, widgets.getViewFor(id).findViewById(R.id.widgetErrorCountField).getVisibility());
        model.addActivity("Late", daysAgo(6), 2);
        // Running MainView through setup, pause and stop must push the new count of one overdue
        // task to the existing widget.
        Robolectric.buildActivity(MainView.class).setup().pause().stop();
        idle();
        assertEquals("1", text(widgets.getViewFor(id), R.id.widgetErrorCountField));
    }
}
