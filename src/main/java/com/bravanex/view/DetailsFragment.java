/*
 * Shows a read-only summary of one task: its name, threshold, average interval, occurrence count,
 * on-time percentage, next scheduled date and notification setting. The task comes from the
 * inherited task field. onCreateView binds the text views only when a task is present and
 * otherwise shows a blocking error dialog. setDialogValues refills every field and runs on view
 * creation, on resume and on each taskChanged callback.
 */
package com.bravanex.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravanex.R;
import com.bravanex.model.ITaskChangeListener;
import com.bravanex.model.Task;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;

public class DetailsFragment extends TaskFragment implements ITaskChangeListener {
	
	private TextView thresholdText;
	private TextView avgIntervalText;
	private TextView countText;
	private TextView onTimePercText;
	private TextView detailTitle;
	private TextView nextOccurance;
	private TextView notificationSettingText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// attachToRoot is false because the container adds the returned view itself.
		View fragView = inflater.inflate(R.layout.detail_activity, container, false);
		
		// Views are bound only when a task exists; setDialogValues checks task again, so it never
		// touches the unbound fields.
		if (task != null) {
			detailTitle = (TextView)fragView.findViewById(R.id.detail_view_title);
			thresholdText = (TextView)fragView.findViewById(R.id.threshold_value);
			avgIntervalText = (TextView)fragView.findViewById(R.id.avg_interval_value);
			countText = (TextView)fragView.findViewById(R.id.count_value);
			onTimePercText = (TextView)fragView.findViewById(R.id.on_time_value);
			nextOccurance = (TextView)fragView.findViewById(R.id.next_sched_value);
			notificationSettingText = (TextView)fragView.findViewById(R.id.notifications_value);
		
			setDialogValues();
		}
		else {
			showNoTaskError();
		}
				
		return fragView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Refreshing here lets the values reflect changes made while the fragment was off screen.
		setDialogValues();
	}

	private void setDialogValues()
	{
		if(task != null)
		{
			detailTitle.setText(task.getName());
			int threshold = task.getThreshold();
			// Integer.MIN_VALUE is the "no threshold" marker and is shown as blank text.
			if(threshold == Integer.MIN_VALUE)
			{
				thresholdText.setText("");
			}
			else
			{
				thresholdText.setText(Integer.valueOf(threshold).toString());				
			}
			
			// The pattern shows at most one decimal and drops a trailing zero, e.g. 7.26 gives
			// "7.3" and 7.0 gives "7".
			DecimalFormat floatFormatter = new DecimalFormat("###.#");
			String avgInterval = floatFormatter.format(task.getHistory().getAvgInterval());
			avgIntervalText.setText(avgInterval);
			int count = task.getHistory().getCount();
			countText.setText(Integer.toString(count));
			
			// The percent pattern multiplies by 100, so a fraction of 0.875 shows as "87.5%".
			DecimalFormat percentFormatter = new DecimalFormat("###.#%");
			String onTimePerc = percentFormatter.format(task.getOnTimePercent());
			onTimePercText.setText(onTimePerc);
			
			DateFormat df = android.text.format.DateFormat.getMediumDateFormat(getActivity());
			Date nextOccurrance = task.getNextOccurance();
			String nextOccurranceText = "";
			// With no next occurrence the field is cleared rather than left stale.
			if(nextOccurrance != null)
			{
				nextOccurranceText = df.format(nextOccurrance);
			}
			nextOccurance.setText(nextOccurranceText);
			
			Resources res = getResources();
			String notificationValue = res.getString(R.string.on);
			if(!task.isNotificationEnabled())
			{
				notificationValue = res.getString(R.string.off);
			}
			notificationSettingText.setText(notificationValue);
		}
	}
	
	/**
	 * Shows a dialog indicating that there was a problem
	 */
	private void showNoTaskError()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.unable_to_find_task_error);
		builder.setTitle(R.string.warning);
		// Not cancelable, so the dialog can be closed only with the OK button.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void taskChanged(Task activity) {
		// Any change to the task refreshes every displayed value.
		setDialogValues();		
	}
}
