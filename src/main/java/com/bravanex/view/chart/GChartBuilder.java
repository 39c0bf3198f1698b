/*
 * Builds a line chart of a task's days between occurrences with AChartEngine. buildGChartView
 * takes its series from DataSetBuilder.buildGChartDataSet, picks a two- or three-colour palette by
 * series count, and marks the last series with circles and the rest with plain points. It hands
 * these to buildRenderer, which sizes the margins from resources and makes the series renderers
 * through buildXYRenderer. Axis ranges and pan limits come from DataSetBuilder.getDataRanges, and
 * the margin colour comes from the theme's window background.
 */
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

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GChartBuilder {
	private Context _context;
	
	// green, blue
	private static final int[] TWO_COLORS = { 0xFF90B328, 0xFF3D5AAE };
	// green, rust, blue
	private static final int[] THREE_COLORS = { 0xFF90B328, 0xFF9D2E14, 0xFF3D5AAE };
	
	public GChartBuilder(Context context) {
		_context = context;
	}
	
	public View buildGChartView(Task task) {
		XYMultipleSeriesDataset dataSet = DataSetBuilder.buildGChartDataSet(task);
		
		int[] colors;
		int seriesCount = dataSet.getSeriesCount();
		// One or two series take the two-colour palette and three or more take the three-colour
		// one. With four series only three renderers are built, since buildRenderer stops at the
		// palette length.
		if (seriesCount > 2) {
			colors = THREE_COLORS;
		} else {
			colors = TWO_COLORS;
		}
		PointStyle[] styles = new PointStyle[seriesCount];
		int[] lineWidths = new int[seriesCount];
		for (int i = 0; i < seriesCount; i++) {
			// With three series, indexes 0 and 1 get POINT and index 2 gets CIRCLE.
			styles[i] = (i == seriesCount - 1 ? PointStyle.CIRCLE : PointStyle.POINT);
			lineWidths[i] = 2;
		}
		
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles, lineWidths);
		renderer.setChartTitle("Days Between Occurrences");
		// adjust the text size so the chart and labels look good on different screen sizes
		renderer.setChartTitleTextSize(getTypedValue(R.dimen.graph_title_text_size));
		renderer.setAxisTitleTextSize(getTypedValue(R.dimen.graph_label_text_size));
		renderer.setLabelsTextSize(getTypedValue(R.dimen.graph_axis_tick_text_size));
		renderer.setLegendTextSize(getTypedValue(R.dimen.graph_legend_text_size));
		renderer.setXTitle("Occurrence");
		renderer.setYTitle("# of Days");
		
		// The four values are used as x minimum, x maximum, y minimum and y maximum, in that
		// order.
		double[] ranges = DataSetBuilder.getDataRanges(dataSet);
		renderer.setXAxisMin(ranges[0]);
		renderer.setXAxisMax(ranges[1]);
		renderer.setYAxisMin(ranges[2]);
		renderer.setYAxisMax(ranges[3]);
		
		renderer.setAxesColor(Color.BLACK);
		renderer.setLabelsColor(Color.BLACK);
		renderer.setXLabelsColor(Color.BLACK);
		renderer.setYLabelsColor(0, Color.BLACK);
		renderer.setXLabels(12);
		renderer.setYLabels(10);
		renderer.setShowGrid(true);
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setYLabelsPadding(10f);
		renderer.setZoomButtonsVisible(false);
		// determine panning & zooming limits based on rendered chart values
		renderer.setPanLimits(new double[] { 1, ranges[1], 0, ranges[3] + 10 } );
		// X is held between 1 and the data's x maximum, and y between 0 and 10 above its maximum,
		// so a y maximum of 30 allows panning up to 40.
		renderer.setZoomLimits(new double[] { 1, ranges[1], 0, ranges[3] + 10 } );
		
		renderer.setMarginsColor(getBackgroundColor());
		View lineChart = ChartFactory.getLineChartView(_context, dataSet, renderer);
		lineChart.setBackgroundColor(Color.WHITE);
		return lineChart;
	}

	private XYMultipleSeriesRenderer buildRenderer(int[] colors, PointStyle[] styles, int[] lineWidths) {
		Resources res = _context.getResources();
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setPointSize(5f);
		// adjust the margins so the chart looks good on different screen sizes
		renderer.setMargins(new int[]{
				res.getInteger(R.integer.graph_margin_top),
				res.getInteger(R.integer.graph_margin_left),
				res.getInteger(R.integer.graph_margin_bottom),
				res.getInteger(R.integer.graph_margin_right),
		});
		// One series renderer is made per series, as far as there are colours.
		int length = Math.min(colors.length, styles.length);
		// lineWidths is indexed alongside styles, so it must be at least as long as the smaller of
		// colors and styles.
		for (int i = 0; i < length; i++) {
			renderer.addSeriesRenderer(buildXYRenderer(colors[i], styles[i], lineWidths[i]));
		}
		return renderer;
	}
	
	private XYSeriesRenderer buildXYRenderer(int color, PointStyle style, int lineWidth) {
		XYSeriesRenderer renderer = new XYSeriesRenderer();
		renderer.setColor(color);
		renderer.setPointStyle(style);
		renderer.setFillPoints(true);
		renderer.setLineWidth(lineWidth);
		return renderer;
	}
	
	/**
	 * Looks the resource up, following references, and returns its data read as a float.
	 */
	private float getTypedValue(int resource) {
		TypedValue outValue = new TypedValue();
		_context.getResources().getValue(resource, outValue, true);
		return outValue.getFloat();
	}
		
	private int getBackgroundColor() {
		int color = 0xFFFFFF;
		TypedValue typedValue = new TypedValue();
		_context.getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true);
		// Only a plain colour value is taken; a window background given as a drawable or another
		// resource type leaves the 0xFFFFFF default.
		if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
			color = typedValue.data;
		}
		return color;
	}
}
