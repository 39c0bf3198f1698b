/*
 * Returns the line chart that GChartBuilder draws for the inherited task, or an empty LinearLayout
 * while that task is null, so the page always has a view.
 */
package com.bravanex.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bravanex.model.ITaskChangeListener;
import com.bravanex.view.chart.GChartBuilder;

/**
 * Shows the line chart of the days between a task's occurrences.
 */
public class GChartFragment extends TaskFragment implements ITaskChangeListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		if (task == null) {
			// An empty layout still gives the pager a valid page.
			return new LinearLayout(getActivity());
		}
		return new GChartBuilder(getActivity()).buildGChartView(task);
	}
}
