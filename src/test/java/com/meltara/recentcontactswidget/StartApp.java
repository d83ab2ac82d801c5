/*
 * Runs the app once on a simulated device and saves pictures of what a user would see; it asserts
 * nothing. It registers the providers and three sample contacts, binds one widget configured for
 * recent contacts and opens the main activity. It then plays the companion app's reply and lays
 * out the grid cells the launcher's host would build from the widget's factory. save renders a
 * view to a PNG file and texts prints the visible strings, so the run also leaves a readable
 * summary in the console.
 */
package com.meltara.recentcontactswidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
/**
 * The start (README: mvn -B test -Dtest=StartApp); not part of the test run. It does the device's
 * part: providers, sample contacts, the launcher, one placed widget and the companion app's list,
 * then writes pictures of the launcher screen and the widget to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAdapterShadow.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Backups go under target, next to the screens, instead of into a temporary folder, so
        // they outlive the run.
        TestDevice.setUp(new File("target/backups"));
        // Anna has a photo, is starred and has two numbers plus an e-mail; the others each have
        // one number and no photo.
        TestDevice.addContact(app, "Anna Novak", Color.rgb(200, 120, 40), true, "+420 123 456 789", "777 888 999", "anna@example.com");
        TestDevice.addContact(app, "Bob Smith", 0, false, "555 0100");
        TestDevice.addContact(app, "Cyril Dvorak", 0, false, "555 0199");

        // The launcher places one widget, configured for the recent contacts.
        int widgetId = 7;
        // Binding the id to the provider makes the widget manager treat 7 as a placed widget of
        // this app.
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(widgetId, new ComponentName(app, MainWidgetProvider.class));
        // The owner flag and the name are set along with listtype 0, the recent-contacts list.
        app.getSharedPreferences("WIDGETPREFS-" + widgetId, Context.MODE_PRIVATE).edit()
                .putBoolean("OWN", true).putString("widgetname", "Family").putString("listtype", "0").commit();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View launcher = main.getWindow().getDecorView();
        save(launcher, 720, 1280, "launcher");
        System.out.println("Launcher screen: " + texts(launcher, new StringBuilder()));

        // The companion app answers with the recent contacts.
        String contacts = "+420123456789;5550100;5550199;5550000";
        // The reply names the widget it answers and carries one colour and one contact colour per
        // number, in the same order as the numbers.
        app.sendBroadcast(new Intent("SMARTNOTIFY.SENDRECENTCONTACTS").setClass(app, MainWidgetProvider.class)
                .putExtra("WIDGETID", widgetId).putExtra("CONTACTS", contacts)
                .putExtra("COLORS", "-16776961;-65536;-16711936;-7829368").putExtra("CONTACTCOLORS", "0;0;0;0"));
        // Idling lets the provider finish handling the reply before the widget's view is read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup widget = (ViewGroup) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);

        // The launcher's host fills the grid from the widget's factory.
        Intent service = HostAdapterShadow.lastIntent;
        // The intent left in HostAdapterShadow.lastIntent is used to build the widget's factory,
        // as the host would.
        RemoteViewsService.RemoteViewsFactory factory =
                Robolectric.buildService(GridWidgetService.class, service).create().get().onGetViewFactory(service);
        // The factory is driven in the host's order, onCreate before onDataSetChanged, before any
        // count or view is asked for.
        factory.onCreate();
        factory.onDataSetChanged();
        GridView grid = widget.findViewById(R.id.gridView1);
        LinearLayout cells = new LinearLayout(app);
        for (int i = 0; i < factory.getCount(); i++) {
            // Each cell's RemoteViews is applied into a single row at a fixed 150 by 200 pixels.
            cells.addView(factory.getViewAt(i).apply(app, cells), new LinearLayout.LayoutParams(150, 200));
        }
        ViewGroup parent = (ViewGroup) grid.getParent();
        // The row takes the grid's place at the same index, so the widget's layout keeps its
        // order; the empty view is hidden below so it doesn't draw over the cells.
        parent.addView(cells, parent.indexOfChild(grid));
        parent.removeView(grid);
        widget.findViewById(R.id.empty_view).setVisibility(View.GONE);
        save(widget, 640, 240, "widget");
        System.out.println("Widget: " + texts(widget, new StringBuilder()));
    }

    static void save(View view, int width, int height, String name) throws Exception {
        // Measuring exactly and laying out at the origin gives the view the picture's size without
        // a window.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The dark grey background shows through any transparent parts of the view.
        bitmap.eraseColor(Color.DKGRAY);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens if it is missing, so the first run can write the file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file);
    }

    static StringBuilder texts(View view, StringBuilder out) {
        // An invisible or gone view hides its whole subtree, so the walk stops there. Visible text
        // views add their non-empty text in brackets, depth first and in child order.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("[").append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
