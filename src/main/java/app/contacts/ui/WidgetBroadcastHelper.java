package app.contacts.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;

import com.meltara.recentcontactswidget.MainActivity;

public abstract class WidgetBroadcastHelper {

    /**
     * No extras are passed. The PendingIntent is sent back only if the user confirms pinning.
     */
    public static void requestPinWidget(AppWidgetManager manager, ComponentName component, PendingIntent intent) {
        manager.requestPinAppWidget(component, null, intent);
    }

    public static void registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // The receiver also accepts broadcasts from other apps.
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    public static void registerMainReceiver(MainActivity mainActivity, MainUpdateReceiver receiver, IntentFilter filter) {
        // The update broadcast is the app's own, so the receiver is not exported to other apps.
        mainActivity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

}
