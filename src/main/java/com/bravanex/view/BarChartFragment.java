/*
 * Shows a vertical layout with a spinner that switches between a day-of-week and a month bar chart
 * of the fragment's task. Each selection rebuilds the chart below the spinner. The chosen calendar
 * field is kept in selectedType, so a recreated view preselects the same entry. Without a task,
 * only the empty layout is returned.
 */
package com.bravanex.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.bravanex.R;
import com.bravanex.model.ITaskChangeListener;
import com.bravanex.view.chart.BarChartBuilder;

import java.util.Calendar;

public class BarChartFragment extends TaskFragment implements ITaskChangeListener {
	private LinearLayout viewLayout;
	/**
	 * Calendar field used to bin the chart: day of week maps to spinner position 0 and month to
	 * position 1, both when preselecting and when handling a selection.
	 */
	private int selectedType = Calendar.DAY_OF_WEEK;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		Activity activity = getActivity();
		viewLayout = new LinearLayout(activity);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		viewLayout.setLayoutParams(linearLayoutParams);
		viewLayout.setOrientation(LinearLayout.VERTICAL);
		
		if (task != null) {
			Spinner spinner = new Spinner(activity);
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity, R.array.barChart_types, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			// This only sets the spinner entry; the chart itself is built in onItemSelected, so
			// the layout gets a chart once the spinner reports this selection.
			spinner.setSelection(selectedType == Calendar.DAY_OF_WEEK ? 0 : 1);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			        BarChartBuilder builder = new BarChartBuilder(getActivity());
			        View fragView = null;
			        if (pos == 0) {
			        	fragView = builder.buildBarChartView(task, Calendar.DAY_OF_WEEK);
			        	selectedType = Calendar.DAY_OF_WEEK;
			        }
			        else if (pos == 1) {
			        	fragView = builder.buildBarChartView(task, Calendar.MONTH); 
			        	selectedType = Calendar.MONTH;
			        }
			        // The spinner sits at index 0 and the chart at index 1, so an existing chart
			        // is removed before the new one is inserted at the same index.
			        if (viewLayout.getChildCount() == 2) {
			        	viewLayout.removeViewAt(1);
			        }
			        viewLayout.addView(fragView, 1);
			    }
			    public void onNothingSelected(AdapterView<?> parent) {
			      
			    }
			});
			viewLayout.addView(spinner);
		}
		
		return viewLayout;
	}
}
