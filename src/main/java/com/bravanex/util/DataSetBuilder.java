package com.bravanex.util;

import android.util.SparseIntArray;

import com.bravanex.ApplicationConstants;
import com.bravanex.model.History;
import com.bravanex.model.Task;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

/**
 * Builds achartengine datasets from a task's history dates.
 */
public class DataSetBuilder {
	private final static int MAX_VALUES = 500;
		
	public static XYMultipleSeriesDataset buildGChartDataSet(Task task) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		History history = task.getHistory();
		List<Date> dates = history.getInstances();
		
		// the threshold will be the value we expect to see across the board
		int target = task.getThreshold();
		// Positions of the last numX intervals are drawn; with 600 dates, numX is 500. An empty
		// history gives -1, and both loops then do nothing.
		int numX = Math.min(dates.size()-1, MAX_VALUES);
		
		XYSeries intervalSeries = new XYSeries("Actual Days Between", 0);
		XYSeries avgSeries = new XYSeries("Average Days", 0);
		
		XYSeries targetSeries = new XYSeries("Target Days", 0);

		// day tracking variables
		int rollingCount = 0;
		long rollingSum = 0;
		
		Date d1, d2;
		long days;
		
		// it's pretty much impossible to view max_values at once, so if
		// we have that many, just pretend we've already processed those.
		// That way we can treat the first rollingSum/rollingCount as valid
		int i =  dates.size()-1;
		// Intervals beyond MAX_VALUES are only folded into the running average, so the first drawn
		// average still reflects the whole history.
		for (; i > numX; i--) {
			d1 = dates.get(i);
			d2 = dates.get(i-1);
			rollingCount++;
			// Dates are read from the end backwards; dates.get(i-1) minus dates.get(i) gives days
			// between entries, truncated toward zero.
			days = (d2.getTime() - d1.getTime())/ApplicationConstants.MILLIS_PER_DAY;
			rollingSum += days;
		}
		
		int index = 1;
		for (; i >= 1; i--) {
			d1 = dates.get(i);
			d2 = dates.get(i-1);
			days = (d2.getTime() - d1.getTime())/ApplicationConstants.MILLIS_PER_DAY;
			intervalSeries.add(index, days);
			
			// track rolling (cumulative) average
			rollingCount++;
			rollingSum += days;
			avgSeries.add(index, (double)rollingSum/(double)rollingCount);
			
			// Integer.MIN_VALUE means the task has no threshold, so no target line is drawn.
			if (target > Integer.MIN_VALUE) {
				targetSeries.add(index, target);
			}
			index++;
		}
		
		// we always want to show the average
		dataset.addSeries(avgSeries);
		// and only show the threshold if we have one
		if (target > Integer.MIN_VALUE) {
			dataset.addSeries(targetSeries);
		}
		// and always show the actual data points
		dataset.addSeries(intervalSeries);
		return dataset;
	}
	
	public static XYMultipleSeriesDataset buildFrequencyDataSet(Task task, int type) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		History history = task.getHistory();
		List<Date> dates = history.getInstances();
		XYSeries freqSeries = new XYSeries("Frequency", 0);
		
		SparseIntArray byDay = new SparseIntArray(12);
		for (int i = 0; i < dates.size(); i ++) {
			Date date = dates.get(i);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// type is a Calendar field; DAY_OF_WEEK values run 1 to 7 and MONTH values 0 to 11.
			int bin = cal.get(type);
			int dayCount = byDay.get(bin, 0);
			dayCount++;
			byDay.put(bin, dayCount);
		}
		// subtract 1 for 0 based indices
		int numOfBins = (type == Calendar.DAY_OF_WEEK) ? 7 : 11;
		int start = (type == Calendar.DAY_OF_WEEK) ? 1 : 0;
		
		for (int i = start; i <= numOfBins; i++) {
			int value = byDay.get(i, 0);
			freqSeries.add(i, value);
		}
		
		dataset.addSeries(freqSeries);
		return dataset;
	}
	
	public static double[] getDataRanges(XYMultipleSeriesDataset dataSet) {
		// Double.MIN_VALUE is the smallest positive double, not the most negative, so maximums
		// here start just above zero.
		double maxX = Double.MIN_VALUE;
		double minX = Double.MAX_VALUE;
		double maxY = Double.MIN_VALUE;
		double minY = Double.MAX_VALUE;
		
		XYSeries[] allSeries= dataSet.getSeries();
		for (XYSeries series : allSeries) {
			maxX = Math.max(maxX, series.getMaxX());
			minX = Math.min(minX, series.getMinX());
			maxY = Math.max(maxY, series.getMaxY());
			minY = Math.min(minY, series.getMinY());
		}
		
		// Axes left at their starting values mean no points were seen, and fall back to 0.
		if(maxX <= Double.MIN_VALUE) {
			maxX = 0;
		}
		if (minX >= Double.MAX_VALUE) {
			minX = 0;
		}
		if (maxY <= Double.MIN_VALUE) {
			maxY = 0;
		}
		if (minY >= Double.MAX_VALUE) {
			minY = 0;
		}
		
		// Pads the range by 10 percent at both ends; for X from 1 to 20 this gives 0.9 to 22.
		maxX = maxX * 1.1;
		minX = minX * 0.9;
		maxY = maxY * 1.1;
		minY = minY * 0.9;
		
		double[] returnValues = { minX, maxX, minY, maxY };
		return returnValues;
	}
}
