/*
 * Supplies the rows of a home-screen widget's list from the shared Model's activity list. onCreate
 * and onDataSetChanged fetch the model through Model.getModel. getCount and getItemId read the
 * list by position, and getItemId returns 0 until onCreate has set the model. getViewAt turns each
 * Task into a list-item RemoteViews with a status icon, a days-since number, a due-date line and a
 * fill-in intent that carries the task's id.
 */
package com.bravanex.view.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bravanex.ApplicationConstants;
import com.bravanex.R;
import com.bravanex.model.Model;
import com.bravanex.model.Task;

/**
 * Package-private, so only ActivityWidgetService in this package creates it.
 */
class ActivityRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory
{
	// Instance variables...
	private Context _context;
	private Intent _intent;
	/**
	 * Falls back to AppWidgetManager.INVALID_APPWIDGET_ID when the intent carries no widget id.
	 */
	private int _appWidgetId;
	/**
	 * Null until onCreate runs, and replaced on every onDataSetChanged.
	 */
	private Model _model;
	
	// ==================================================================================
	// ActivityRemoteViews
	// ==================================================================================
	public ActivityRemoteViewsFactory(Context context, Intent intent)
	{
		_context = context;
		_intent = intent;
		_appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
	}

	// ==================================================================================
	// getCount
	// ==================================================================================
	public int getCount() 
	{
		int result = 0;
		
		// Guards against a model that is not yet loaded or a missing list, so the widget then
		// shows no rows.
		if (_model != null && _model.getActivities() != null)
		{
			result = _model.getActivities().size();
		}
		
		return result;
	}

	// ==================================================================================
	// getItemId
	// ==================================================================================
	public long getItemId(int position) 
	{
		long result = 0;
		
		if (_model != null && _model.getActivities() != null)
		{
			// Position is expected to lie in 0..getCount()-1, which the list framework supplies.
			Task task = _model.getActivities().get(position);
			if (task != null)
			{
				// The task's own id becomes the row id, which hasStableIds relies on; a missing
				// model, list or task yields 0.
				result = task.getId();
			}
		}
		
		return result;
	}

	// ==================================================================================
	// getLoadingView
	// ==================================================================================
	public RemoteViews getLoadingView() 
	{
		// Returning null makes the framework use its default loading view.
		return null;
	}

	// ==================================================================================
	// getViewAt
	// ==================================================================================
	public RemoteViews getViewAt(int position) 
	{	
		// Get the item and instantiate a RemoteViews based on it's ID
		Task task = _model.getActivity((int)getItemId(position));
		// The task was looked up in two steps: position to task id through getItemId, then the id
		// back to a Task through model.getActivity.
		RemoteViews rv = new RemoteViews(_context.getPackageName(), R.layout.widget_list_item);
	
		// Set it's text
		rv.setTextViewText(R.id.toptext, task.getName());
		
		// Set the icon.  If the task doesn't have a threshold set, then
		// only show the "Ok" icon. 
		if (task.getThreshold() == Integer.MIN_VALUE)
		{
			// Integer.MIN_VALUE marks a task with no threshold. It is checked first, so such a
			// task always gets the complete icon and is never shown as overdue.
			rv.setInt(R.id.icon, "setBackgroundResource", R.drawable.complete_widget);
		}
		else if (task.isOverdue())
		{
			// Overdue is tested before almost-overdue, so the error icon wins when both hold.
			rv.setInt(R.id.icon, "setBackgroundResource", R.drawable.error_widget);
		}
		else if (task.isAlmostOverdue())
		{
			rv.setInt(R.id.icon, "setBackgroundResource", R.drawable.warning_widget);	
		}
		else
		{
			rv.setInt(R.id.icon, "setBackgroundResource", R.drawable.complete_widget);
		}
		
		// Set the colored icon text
		Resources res = _context.getResources();
		int daysince = task.getDaysSince();
		String label;
		if (daysince == 0)
		{
			label = res.getString(R.string.today);
		}
		else if (daysince == 1)
		{
			label = res.getString(R.string.yesterday);
		}
		else
		{
			label = res.getString(R.string.days_ago, daysince);
		}
		// The icon shows the raw day count, for example "3" for a task done three days ago.
		rv.setTextViewText(R.id.icon, String.valueOf(daysince));
		
		// Set the threshold text...
		String daysuntil = "";
		// Tasks without a threshold keep the empty string, so their due line stays blank.
		if (task.getThreshold() != Integer.MIN_VALUE)
		{
			int days = task.getDaysUntil();
			if (days == 0)
			{
				daysuntil = res.getString(R.string.due_today);
			}
			else if (days == 1)
			{
				daysuntil = res.getString(R.string.due_tomorrow);
			}
			else if (days == -1)
			{
				daysuntil = res.getString(R.string.due_yesterday);
			}
			else if (days > 1)
			{
				daysuntil = res.getString(R.string.days_until, days);
			}
			else if (days < -1)
			{
				// For example, days = -4 passes through the earlier branches and shows overdue_by
				// with 4.
				daysuntil = res.getString(R.string.overdue_by, Math.abs(days));	
			}
		}
		
		// Set the widget text
		rv.setTextViewText(R.id.bottomtextright, daysuntil);
		
		// Next, set a fill-intent, which will be used to fill in the pending intent template
		// which is set on the collection view in WidgetProviderV11Impl.
		Bundle extras = new Bundle();
		// These extras are merged into the pending-intent template set on the list. A click on the
		// row then opens the detail screen with this task's id.
		extras.putInt(ApplicationConstants.TASK_ID_EXTRA_KEY, task.getId());
		Intent fillInIntent = new Intent();
		fillInIntent.putExtras(extras);
		rv.setOnClickFillInIntent(R.id.taskItemLayout, fillInIntent);
		
		return rv;	
	}

	// ==================================================================================
	// getViewTypeCount
	// ==================================================================================
	public int getViewTypeCount() 
	{
		// Every row uses the single widget_list_item layout.
		return 1;
	}

	// ==================================================================================
	// hasStableIds
	// ==================================================================================
	public boolean hasStableIds() 
	{
		// Row ids are task ids, so the framework can keep track of rows across refreshes.
		return true;
	}

	// ==================================================================================
	// onCreate
	// ==================================================================================
	public void onCreate() 
	{
		_model = Model.getModel(_context);
	}

	// ==================================================================================
	// onDataSetChanged
	// ==================================================================================
	public void onDataSetChanged() 
	{
		// Fetched again when WidgetSupport.updateWidgets calls notifyAppWidgetViewDataChanged, so
		// the rows read current data.
		_model = Model.getModel(_context);
	}

	// ==================================================================================
	// onDestroy
	// ==================================================================================
	public void onDestroy() 
	{
		// Nothing to do
	}

}
