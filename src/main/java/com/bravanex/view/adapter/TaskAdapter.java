/*
 * Turns each Task in the list given at construction into a row showing its name, a due line and a
 * badge with the days-since count. Tapping the badge passes the task to the hosting BaseMainView's
 * markTaskComplete. The badge background shows the task's state: error when overdue, warning when
 * almost overdue, complete otherwise.
 */
package com.bravanex.view.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bravanex.R;
import com.bravanex.model.Task;
import com.bravanex.view.BaseMainView;
import com.bravanex.view.MainView;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Adapter to display Tasks in a list (ListView). Also capable
 * of marking a task complete.
 */
public class TaskAdapter extends ArrayAdapter<Task> {
	
	private List<Task> activities;
	
	public TaskAdapter(Context context, int textViewResourceId, List<Task> objects) {
		super(context, textViewResourceId, objects);
		this.activities = objects;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// New rows are inflated through the hosting MainView, so the context must be a MainView;
		// the click handler later casts the same context to BaseMainView.
		if (v == null) {
			MainView context = (MainView) getContext();
            LayoutInflater vi = context.getLayoutInflater();
            v = vi.inflate(R.layout.task_list_item, null);
		}
		
		Resources res = v.getResources();
		final Task o = activities.get(position);
		if (o != null) {
			TextView tt = (TextView) v.findViewById(R.id.toptext);
			TextView bt = (TextView) v.findViewById(R.id.bottomtext);

			if (tt != null) {
				tt.setText(o.getName());
			}
			int daysince = o.getDaysSince();
			if (bt != null) {
				Date nextOccurance = o.getNextOccurance();
				// A task with no next occurrence gets an empty due line, which also clears text
				// left in a recycled row. A date falling today reads "Due: Today", and any other
				// date uses the device's short date format.
				if (nextOccurance != null) {
					if (DateUtils.isToday(nextOccurance.getTime())) {
						bt.setText("Due: Today");
					} else {
						DateFormat df = android.text.format.DateFormat.getDateFormat(this.getContext());
						bt.setText("Due: " + df.format(nextOccurance));
					}
				} else {
					bt.setText("");
				}
			}

			TextView image = (TextView) v.findViewById(R.id.icon);
			String imageText = String.valueOf(daysince);
			// Counts of four or more digits (1000 and up) shrink to 18sp so they fit the icon;
			// shorter counts get the badge's 20sp back, as a recycled view may hold 18sp.
			if (imageText.length() > 3) {
				image.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			} else {
				image.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			}
			image.setText(imageText);
			image.setClickable(true);
			// The listener is set on every call, so a recycled badge drops the previous row's task
			// and marks the task captured for this position.
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseMainView mainView = (BaseMainView) getContext();
					mainView.markTaskComplete(o);
				}
				
			});
			
			// A threshold of Integer.MIN_VALUE shows the complete background without consulting
			// isOverdue or isAlmostOverdue.
			if (o.getThreshold() == Integer.MIN_VALUE) {
				image.setBackground(res.getDrawable(R.drawable.complete));
			} else if (o.isOverdue()) {
				image.setBackground(res.getDrawable(R.drawable.error));
			} else if (o.isAlmostOverdue()) {
				image.setBackground(res.getDrawable(R.drawable.warning));
			} else {
				image.setBackground(res.getDrawable(R.drawable.complete));
			}
		}
		return v;
	}
}
