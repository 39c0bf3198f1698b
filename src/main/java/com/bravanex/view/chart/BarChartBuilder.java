package com.bravanex.view.chart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

import com.bravanex.R;
import com.bravanex.model.Task;
import com.bravanex.util.DataSetBuilder;

import java.util.Calendar;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Builds a bar chart rendered in an instance of {@link View}
 */
public class BarChartBuilder {
	private Context _context;
	
	public BarChartBuilder(Context context) {
		_context = context;
	}
	
	/**
	 * A type of Calendar.DAY_OF_WEEK gives a day-of-week chart with x values 1 to 7; any other
	 * Calendar field gives a month chart with x values 0 to 11.
	 */
	public View buildBarChartView(Task task, int type) {
		XYMultipleSeriesDataset dataSet = DataSetBuilder.buildFrequencyDataSet(task, type);
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		Resources res = _context.getResources();
		
		// adjust the text and margins so the chart looks good on different screen sizes
		renderer.setChartTitleTextSize(getTypedValue(R.dimen.graph_title_text_size));
		renderer.setAxisTitleTextSize(getTypedValue(R.dimen.graph_label_text_size));
		renderer.setLabelsTextSize(getTypedValue(R.dimen.graph_axis_tick_text_size));
		renderer.setLegendTextSize(getTypedValue(R.dimen.graph_legend_text_size));
		// Margins are in top, left, bottom, right order.
		renderer.setMargins(new int[]{
				res.getInteger(R.integer.graph_margin_top),
				res.getInteger(R.integer.graph_margin_left),
				0,   // Get rid of bottom margin, since we only have one series and don't need series names
				res.getInteger(R.integer.graph_margin_right),
		});
		
		SimpleSeriesRenderer r = new SimpleSeriesRenderer();
		r.setColor(0xFF3D5AAE);
		r.setShowLegendItem(false);

		renderer.addSeriesRenderer(r);
		renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
		String xTitle;
		// DAY_OF_WEEK selects the day-of-week chart, anything else the month chart
		if (type == Calendar.DAY_OF_WEEK) {
			xTitle = "Day";
		} else {
			xTitle = "Month";
		}
		renderer.setXTitle(xTitle);
		renderer.setYTitle("Frequency");
		
		double[] ranges = DataSetBuilder.getDataRanges(dataSet);
		
		// Bars are centred on whole x values, so the axis runs half a unit past the first and last
		// bar. For example, days use 0.5 to 7.5.
		renderer.setXAxisMin(0.5);
		renderer.setYAxisMin(0);
		// The y axis stops at the largest count in the data set, from ranges[3].
		renderer.setYAxisMax(ranges[3]);
		if (type == Calendar.DAY_OF_WEEK) {
			
			renderer.setXAxisMax(7.5);
			
			renderer.addXTextLabel(1, "Sun");
			renderer.addXTextLabel(2, "Mon");
			renderer.addXTextLabel(3, "Tue");
			renderer.addXTextLabel(4, "Wed");
			renderer.addXTextLabel(5, "Thu");
			renderer.addXTextLabel(6, "Fri");
			renderer.addXTextLabel(7, "Sat");
		} else {
			// Months start at 0 (Jan), so the 0.5 minimum set above is moved down to -0.5 to keep
			// the first bar visible.
			renderer.setXAxisMin(-0.5);
			renderer.setXAxisMax(11.5);
			renderer.addXTextLabel(0, "Jan");
			renderer.addXTextLabel(1, "Feb");
			renderer.addXTextLabel(2, "Mar");
			renderer.addXTextLabel(3, "Apr");
			renderer.addXTextLabel(4, "May");
			renderer.addXTextLabel(5, "Jun");
			renderer.addXTextLabel(6, "Jul");
			renderer.addXTextLabel(7, "Aug");
			renderer.addXTextLabel(8, "Sep");
			renderer.addXTextLabel(9, "Oct");
			renderer.addXTextLabel(10, "Nov");
			renderer.addXTextLabel(11, "Dec");
		}
		renderer.setBarSpacing(.20f);
		
		renderer.setAxesColor(Color.BLACK);
		renderer.setLabelsColor(Color.BLACK);
		renderer.setXLabelsColor(Color.BLACK);
		renderer.setYLabelsColor(0, Color.BLACK);
		// A count of zero stops the numeric x labels, so only the day or month names added above
		// are drawn.
		renderer.setXLabels(0);
		renderer.setYLabels(10);
		renderer.setShowGrid(false);
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setYLabelsPadding(10f);
		renderer.setMarginsColor(getBackgroundColor());
		renderer.setZoomButtonsVisible(false);
		// Panning and zooming are held to x from the first bar (1 for days, 0 for January) to the
		// data maximum and y from 0 to 10 above the highest count.
		double firstBar = (type == Calendar.DAY_OF_WEEK) ? 1 : 0;
		renderer.setPanLimits(new double[] { firstBar, ranges[1], 0, ranges[3] + 10 });
		renderer.setZoomLimits(new double[] { firstBar, ranges[1], 0, ranges[3] + 10});
		
		View barChartView = ChartFactory.getBarChartView(_context, dataSet, renderer, BarChart.Type.DEFAULT);
		barChartView.setBackgroundColor(Color.WHITE);
		return barChartView;
	}
	
	/**
	 * Reads a float from a dimension resource without converting it for screen density.
	 */
	private float getTypedValue(int resource) {
		TypedValue outValue = new TypedValue();
		_context.getResources().getValue(resource, outValue, true);
		return outValue.getFloat();
	}
	
	/**
	 * Uses the theme's window background when it is a plain colour. For a drawable background it
	 * falls back to 0xFFFFFF, whose alpha is zero, so it is fully transparent.
	 */
	private int getBackgroundColor() {
		int color = 0xFFFFFF;
		TypedValue typedValue = new TypedValue();
		_context.getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true);
		if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
			color = typedValue.data;
		}
		return color;
	}
}
