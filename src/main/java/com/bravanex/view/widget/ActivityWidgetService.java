/*
 * Service the widget's list adapter binds to; each bind creates a row factory from the application
 * context and the intent that carries the widget id.
 */
package com.bravanex.view.widget;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViewsService;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ActivityWidgetService extends RemoteViewsService 
{
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) 
	{		
		return new ActivityRemoteViewsFactory(this.getApplicationContext(), intent);
	}
}
