package com.bravanex.view;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravanex.R;
import com.bravanex.TestSupport;
import com.bravanex.model.Model;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.bravanex.TestSupport.daysAgo;
import static org.junit.Assert.assertEquals;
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

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static View row(MainView activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.activity_list);
        return list.getAdapter().getView(position, null, list);
    }

    private static int badge(View row) {
        return shadowOf(row.findViewById(R.id.icon).getBackground()).getCreatedFromResId();
    }

    @Test
    public void mainScreenListsTasksMostOverdueFirstWithCounters() {
        model.addActivity("Water plants", daysAgo(1), 10);
        model.addActivity("Change filter", daysAgo(12), 5);
        model.addActivity("Call mum", daysAgo(9), 10);
        model.addActivity("Read", daysAgo(3), Integer.MIN_VALUE);

        MainView activity = Robolectric.buildActivity(MainView.class).setup().get();

        assertNotNull(activity.getSupportActionBar());
        ListView list = (ListView) activity.findViewById(R.id.activity_list);
        assertEquals(4, list.getAdapter().getCount());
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

        assertEquals("1", text(activity.getWindow().getDecorView(), R.id.errorCountField));
        assertEquals("1", text(activity.getWindow().getDecorView(), R.id.warningCountField));
        assertEquals("2", text(activity.getWindow().getDecorView(), R.id.goodCountField));
    }
}
