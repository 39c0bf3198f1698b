package com.bravanex.view.widget.impl;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;
import android.widget.RemoteViews;

import com.bravanex.R;
import com.bravanex.model.Model;
import com.bravanex.view.DetailActivity;
import com.bravanex.view.MainView;
import com.bravanex.view.widget.ActivityWidgetService;

/**
 * Builds each widget: count badges, the task list backed by ActivityWidgetService, and tap
 * actions.
 */
public class WidgetProviderV11Impl extends AppWidgetProvider
{
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
	{
		// For each widget that needs an update, get the text views and the image view,
		// and update
		final int numWidgets = appWidgetIds.length;
		for (int index = 0; index < numWidgets; index++)
		{
			// Get the intent for launching the app...
			Intent appIntent = new Intent(context, MainView.class);
			// Request code 0 with FLAG_UPDATE_CURRENT means every widget shares one pending
			// intent, which stays valid for the widgets already given it.
			PendingIntent launchAppIntent = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			// Launch the intent for creating the list view
			Intent intent = new Intent(context, ActivityWidgetService.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[index]);
			// Putting the intent itself into its data makes each widget's service intent distinct,
			// since extras alone do not tell intents apart; otherwise widgets could share one
			// factory.
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
			
			RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
			// The counts are read once per widget from the same model.
			Model model = Model.getModel(context);
			int errorCount = model.getOverdueCount();
			int warnCount = model.getAlmostOverdueCount();
			int okCount = model.getOkCount();
			
			// If the calculated error-count is greater than 0, then display it. Otherwise, 
			// turn the icon into invisible
			// NOTE: make the invisible visible, make the text blank, or vice-versa...
			if (errorCount > 0)
			{
				rv.setViewVisibility(R.id.widgetErrorCountField, View.VISIBLE);
				rv.setTextViewText(R.id.widgetErrorCountField, Integer.toString(errorCount));
			}
			else 
			{
				rv.setViewVisibility(R.id.widgetErrorCountField, View.INVISIBLE);
				rv.setTextViewText(R.id.widgetErrorCountField, "");
			}

			// etc. as above
			if (warnCount > 0)
			{
				rv.setViewVisibility(R.id.widgetWarningCountField, View.VISIBLE);
				rv.setTextViewText(R.id.widgetWarningCountField, Integer.toString(warnCount));
			}
			else 
			{
				rv.setViewVisibility(R.id.widgetWarningCountField, View.INVISIBLE);
				rv.setTextViewText(R.id.widgetWarningCountField, "");
			}
			
			// etc. as above
			if (okCount > 0)
			{
				rv.setTextViewText(R.id.widgetGoodCountField, Integer.toString(okCount));
				rv.setViewVisibility(R.id.widgetGoodCountField, View.VISIBLE);
			}
			else 
			{
				rv.setTextViewText(R.id.widgetGoodCountField, "");
				rv.setViewVisibility(R.id.widgetGoodCountField, View.INVISIBLE);
			}
			
			// Set the list data...
			rv.setRemoteAdapter(appWidgetIds[index], R.id.taskList, intent);
			rv.setOnClickPendingIntent(R.id.widget_header, launchAppIntent);
			// The empty text shows when the factory reports zero rows.
			rv.setEmptyView(R.id.taskList, R.id.emptyTextView);
			
			// Launch details-intent
			Intent launchDetailIntent = new Intent(context, DetailActivity.class);
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			stackBuilder.addParentStack(DetailActivity.class);
			stackBuilder.addNextIntent(launchDetailIntent);
			
			// Set the pending-intent template...this will be filled in from the fill-intent in 
			// the remote-views data consumer
			PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setPendingIntentTemplate(R.id.taskList, pendingIntent);
			
			// Must run after all views and intents are set, as it pushes the finished layout.
			appWidgetManager.updateAppWidget(appWidgetIds[index], rv);
		}
		
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
