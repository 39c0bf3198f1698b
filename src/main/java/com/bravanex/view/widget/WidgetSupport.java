package com.bravanex.view.widget;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bravanex.R;

public class WidgetSupport 
{
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void updateWidgets(Context context)
	{
		// In this case, since the List View uses pull from the model, when a Task changes,
		// either an Add/Update then all Widgets need to be updated...in order to do this, fire a
		// intent to the widget and update that way ...
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			AppWidgetManager awm = AppWidgetManager.getInstance(context);
			int[] ids = awm.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
			
			// Tells each list to call onDataSetChanged and rebuild its rows.
			awm.notifyAppWidgetViewDataChanged(ids, R.id.taskList);
			
			Intent intent = new Intent(context, WidgetProvider.class);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
			// The broadcast also reruns onUpdate so the header counts, which are not part of the
			// list, are refreshed.
			context.sendBroadcast(intent);
		}
	}
}
