/*
 * Refreshes the main activity's full-version views when the receiver gets the app's updatemain
 * action; any other action is ignored.
 */
package app.contacts.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meltara.recentcontactswidget.MainActivity;

public final class MainUpdateReceiver extends BroadcastReceiver {
    public final MainActivity activity;

    public MainUpdateReceiver(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        // Calling equals on the constant keeps a null action from throwing.
        if ("com.meltara.recentcontactswidget.updatemain".equals(intent.getAction())) {
            this.activity.updateFullVersionViews();
        }
    }
}
