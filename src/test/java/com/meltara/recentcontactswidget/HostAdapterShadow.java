/*
 * Stands in for the adapter behind the widget's grid so each test can bind the grid service
 * itself.
 */
package com.meltara.recentcontactswidget;

import android.content.Intent;
import android.widget.RemoteViewsAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowRemoteViewsAdapter;

/**
 * Plays the launcher's part for a widget's grid: it keeps the service intent that the widget's
 * RemoteViews name, and binds nothing while a broadcast is being handled (Robolectric's own
 * adapter binds at once and re-enters the widget provider). Tests bind GridWidgetService with
 * {@link #lastIntent} themselves.
 */
@Implements(value = RemoteViewsAdapter.class, isInAndroidSdk = false)
public class HostAdapterShadow extends ShadowRemoteViewsAdapter {
    /**
     * Static, so it outlives a single test; each arrival overwrites it before factory() reads it.
     */
    public static Intent lastIntent;

    @RealObject
    RemoteViewsAdapter realAdapter;

    @Implementation
    @Override
    protected boolean isDataReady() {
        // Recorded each time readiness is asked, so the latest broadcast's intent is the one kept.
        lastIntent = realAdapter.getRemoteViewsServiceIntent();
        return false;
    }
}
