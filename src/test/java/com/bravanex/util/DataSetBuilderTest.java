/*
 * Checks the chart data DataSetBuilder makes from a task's history: the line chart's series of
 * gaps, running average and target, the weekday and month counts, and the padded axis ranges.
 * Tasks are built from days-ago dates, and ys copies a series' y values for array comparison.
 */
package com.bravanex.util;

import com.bravanex.model.Task;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static com.bravanex.TestSupport.daysAgo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DataSetBuilderTest {

    private static Task task(int threshold, int... daysAgo) {
        Task task = new Task(1);
        task.setThreshold(threshold);
        for (int days : daysAgo) {
            task.markDone(daysAgo(days));
        }
        return task;
    }

    private static double[] ys(XYSeries series) {
        double[] ys = new double[series.getItemCount()];
        for (int i = 0; i < ys.length; i++) {
            ys[i] = series.getY(i);
        }
        return ys;
    }

    @Test
    public void intervalsRunningAverageAndTarget() {
        // Done 20, 14 and 2 days ago with threshold 7: gaps are 6 and 12 days, their running
        // average is 6 then 9, and the target holds 7; the series come as average, target, gaps.
        XYSeries[] series = DataSetBuilder.buildGChartDataSet(task(7, 20, 14, 2)).getSeries();
        assertEquals(3, series.length);
        assertArrayEquals(new double[] { 6, 9 }, ys(series[0]), 0.001);
        assertArrayEquals(new double[] { 7, 7 }, ys(series[1]), 0.001);
        assertArrayEquals(new double[] { 6, 12 }, ys(series[2]), 0.001);
        // Gap x values start at 1.
        assertEquals(1, series[2].getX(0), 0);

        // Without a threshold there is no target series, leaving two.
        assertEquals(2, DataSetBuilder.buildGChartDataSet(task(Integer.MIN_VALUE, 3, 1)).getSeriesCount());
    }

    @Test
    public void onlyTheLastFiveHundredIntervalsAreDrawnButAllAreAveraged() {
        Task task = task(7);
        // 502 dates give 501 gaps: 1600 to 1500 days ago is 100 days, then 500 gaps of 3 days down
        // to today.
        for (int i = 0; i < 502; i++) {
            task.markDone(daysAgo(i == 0 ? 1600 : 1500 - 3 * (i - 1)));
        }
        XYSeries[] series = DataSetBuilder.buildGChartDataSet(task).getSeries();
        // Only the newest 500 gaps are drawn, all of 3 days, yet the 100-day gap still counts in
        // the average, whose first drawn point is (100 + 3) / 2 = 51.5.
        assertEquals(500, series[2].getItemCount());
        assertEquals(3, series[2].getY(0), 0);
        assertEquals((100 + 3) / 2.0, series[0].getY(0), 0.001);
    }

    @Test
    public void frequencyBinsCountWeekdaysAndMonths() {
        // Done 14, 7, 0 and 1 days ago: three dates share today's weekday, and the month bins add
        // up to all four.
        Task task = task(7, 14, 7, 0, 1);
        Calendar today = Calendar.getInstance();
        XYSeries weekdays = DataSetBuilder.buildFrequencyDataSet(task, Calendar.DAY_OF_WEEK).getSeries()[0];
        assertEquals(7, weekdays.getItemCount());
        // Bins are indexed by DAY_OF_WEEK minus 1, since Calendar counts Sunday as 1.
        assertEquals(3, weekdays.getY(today.get(Calendar.DAY_OF_WEEK) - 1), 0);

        XYSeries months = DataSetBuilder.buildFrequencyDataSet(task, Calendar.MONTH).getSeries()[0];
        assertEquals(12, months.getItemCount());
        double total = 0;
        for (double y : ys(months)) {
            total += y;
        }
        assertEquals(4, total, 0);
        // Month bins start at x 0, as Calendar.MONTH counts January as 0.
        assertEquals(0, months.getX(0), 0);
    }

    @Test
    public void dataRangesPadTenPercentAndFallBackToZero() {
        XYMultipleSeriesDataset dataSet = new XYMultipleSeriesDataset();
        XYSeries series = new XYSeries("s", 0);
        series.add(1, 6);
        series.add(20, 12);
        dataSet.addSeries(series);
        // Points (1, 6) and (20, 12): minima are scaled by 0.9 and maxima by 1.1, giving 0.9, 22,
        // 5.4 and 13.2.
        assertArrayEquals(new double[] { 0.9, 22, 5.4, 13.2 }, DataSetBuilder.getDataRanges(dataSet), 0.001);

        XYMultipleSeriesDataset empty = new XYMultipleSeriesDataset();
        empty.addSeries(new XYSeries("empty", 0));
        // A dataset whose only series is empty gives 0 for all four bounds.
        assertArrayEquals(new double[] { 0, 0, 0, 0 }, DataSetBuilder.getDataRanges(empty), 0);
    }
}
