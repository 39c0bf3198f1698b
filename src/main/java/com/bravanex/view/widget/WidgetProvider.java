/*
 * Receives widget update broadcasts and passes each one, with its widget ids, to a newly created
 * WidgetProviderV11Impl, which builds and pushes the widget layouts.
 */
package com.bravanex.view.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import com.bravanex.view.widget.impl.WidgetProviderV11Impl;

public class WidgetProvider extends AppWidgetProvider
{
	// ==================================================================================
	// onUpdate
	// ==================================================================================
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
	{
		// Delegate the update to the API 11 implementation...
		AppWidgetProvider instance = new WidgetProviderV11Impl();

		if (instance != null)
		{
			// A new delegate is made for each broadcast, so no state carries over between updates.
			instance.onUpdate(context, appWidgetManager, appWidgetIds);
		}
	}
}
