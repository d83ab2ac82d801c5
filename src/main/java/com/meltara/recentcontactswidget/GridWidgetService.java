/*
 * Creates a GridWidgetFactory from this service, the application context and the request intent
 * for each factory request, after first sending a widget update through WidgetUtils with -1 and
 * false.
 */
package com.meltara.recentcontactswidget;

import app.contacts.ui.GridWidgetFactory;
import app.contacts.ui.WidgetUtils;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class GridWidgetService extends RemoteViewsService {
    @Override
    public final RemoteViewsFactory onGetViewFactory(Intent intent) {
    	WidgetUtils.sendWidgetUpdate(getApplicationContext(), -1, false);
        return(new GridWidgetFactory(this, getApplicationContext(), intent));
    }
}
