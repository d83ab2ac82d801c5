/*
 * Tests the widget grid built from the recent numbers a companion app sends, for widget 9. setUp
 * makes four contacts, starring Anna and giving her a photo, and saves Cyril and Dana as the
 * widget's picks. arrive() sends the broadcast, lets the provider handle it, then plays the
 * launcher's part through HostAdapterShadow: it binds GridWidgetService with the recorded intent
 * and inflates each cell. The tests change the widget's preferences between arrivals and compare
 * the names under the cells, and the image pixels for photos, avatars and dimming.
 */
package com.meltara.recentcontactswidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.contacts.ui.ContactEntry;
import app.contacts.ui.WidgetData;

/** The grid's cells as GridWidgetFactory builds them from the companion app's recent numbers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAdapterShadow.class)
public class GridTest {
    static final int ID = 9;
    /**
     * Numbers of Anna, Bob, one unknown number, then Cyril; Dana's number is absent.
     */
    static final String RECENTS = "5550100;5550111;5559999;5550122";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    final Application app = RuntimeEnvironment.getApplication();
    int bob;

    @Before
    public void setUp() {
        TestDevice.setUp(folder.getRoot());
        TestDevice.addContact(app, "Anna", Color.rgb(200, 120, 40), true, "555 0100");
        bob = TestDevice.addContact(app, "Bob", 0, false, "555 0111");
        int cyril = TestDevice.addContact(app, "Cyril", 0, false, "555 0122");
        int dana = TestDevice.addContact(app, "Dana", 0, false, "555 0133");
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(ID, new ComponentName(app, MainWidgetProvider.class));
        // Cyril and Dana become the widget's own picks, saved and persisted so the provider reads
        // them.
        WidgetData data = new WidgetData(app, ID, false);
        data.selectedContacts.add(pick("5550122", cyril));
        data.selectedContacts.add(pick("5550133", dana));
        data.save();
        data.persist(app);
    }

    static ContactEntry pick(String number, int contactId) {
        ContactEntry entry = new ContactEntry();
        entry.number = number;
        entry.contactId = contactId;
        return entry;
    }

    /** The companion app sends the recent numbers; returns the launcher's factory for the widget. */
    static RemoteViewsFactory arrive(int id, String contacts) {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent("SMARTNOTIFY.SENDRECENTCONTACTS").setClass(context, MainWidgetProvider.class)
                .putExtra("WIDGETID", id).putExtra("CONTACTS", contacts));
        // Idling lets the provider handle the broadcast and build the RemoteViews, which leaves
        // the service intent in HostAdapterShadow.
        shadowOf(Looper.getMainLooper()).idle();
        return factory();
    }

    /** The launcher binds GridWidgetService with the widget's service intent and fills the grid. */
    static RemoteViewsFactory factory() {
        Intent service = HostAdapterShadow.lastIntent;
        // Same order as a host: onCreate, then onDataSetChanged loads the cells before getCount or
        // getViewAt.
        RemoteViewsFactory factory = Robolectric.buildService(GridWidgetService.class, service).create().get()
                .onGetViewFactory(service);
        factory.onCreate();
        factory.onDataSetChanged();
        return factory;
    }

    static View cell(RemoteViewsFactory factory, int n) {
        Context context = RuntimeEnvironment.getApplication();
        // Inflates the RemoteViews into a real view so text and images can be read.
        return factory.getViewAt(n).apply(context, new FrameLayout(context));
    }

    /** The names under the cells, joined with ','. */
    static String names(RemoteViewsFactory factory) {
        StringBuilder names = new StringBuilder();
        for (int n = 0; n < factory.getCount(); n++) {
            names.append(n > 0 ? "," : "").append(((TextView) cell(factory, n).findViewById(R.id.widget_text)).getText());
        }
        return names.toString();
    }

    /** A pixel of the cell's image, in the upper middle (inside the round shape, above a letter). */
    static int pixel(View cell) {
        Bitmap image = ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.widget_image)).getDrawable()).getBitmap();
        return image.getPixel(image.getWidth() / 2, image.getHeight() / 6);
    }

    void set(String key, String value) {
        app.getSharedPreferences("WIDGETPREFS-" + ID, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    @Test
    public void listTypesPickAndOrderTheContacts() {
        // Type 0 keeps the recents in order; 1 and 3 show only the picks; 2 keeps Cyril, the only
        // pick among the recents; 4 puts the picks first, then the remaining recents without
        // repeating Cyril.
        String[] expected = {"Anna,Bob,5559999,Cyril", "Cyril,Dana", "Cyril", "Cyril,Dana", "Cyril,Dana,Anna,Bob,5559999"};
        for (int type = 0; type <= 4; type++) {
            set("listtype", "" + type);
            assertEquals("list type " + type, expected[type], names(arrive(ID, RECENTS)));
        }
    }

    @Test
    public void starredUnknownAndLimitFilterTheCells() {
        set("listtype", "0");
        app.getSharedPreferences("WIDGETPREFS-" + ID, Context.MODE_PRIVATE).edit().putBoolean("starredonly", true).commit();
        // Anna is the only starred contact.
        assertEquals("Anna", names(arrive(ID, RECENTS)));
        set("listtype", "2");
        assertEquals("picks pass starred-only", "Cyril", names(arrive(ID, RECENTS)));
        set("listtype", "0");
        app.getSharedPreferences("WIDGETPREFS-" + ID, Context.MODE_PRIVATE).edit().putBoolean("starredonly", false)
                .putBoolean("showunknownnumbers", false).commit();
        // Hiding unknown numbers drops 5559999.
        assertEquals("Anna,Bob,Cyril", names(arrive(ID, RECENTS)));
        app.getSharedPreferences("WIDGETPREFS-" + ID, Context.MODE_PRIVATE).edit().putInt("limitcontacts", 2).commit();
        assertEquals(2, arrive(ID, RECENTS).getCount());
    }

    @Test
    public void cellShowsPhotoOrLetterAvatar() {
        set("listtype", "0");
        RemoteViewsFactory factory = arrive(ID, RECENTS);
        assertEquals(Color.rgb(200, 120, 40), pixel(cell(factory, 0)));
        // Bob has no photo, so his avatar colour comes from COLORS indexed by his contact id
        // modulo 10.
        assertEquals(app.getColor(WidgetData.COLORS[bob % 10]), pixel(cell(factory, 1)));
    }

    @Test
    public void freeVersionDimsCellsPastTheTwentieth() {
        set("listtype", "0");
        // Builds 21 numbers, 7770010 to 7770030, so cell 20 is the 21st.
        StringBuilder recents = new StringBuilder("7770010");
        for (int n = 11; n <= 30; n++) {
            recents.append(";77700").append(n);
        }
        RemoteViewsFactory factory = arrive(ID, recents.toString());
        View last = cell(factory, 20);
        assertEquals(app.getString(R.string.limited), ((TextView) last.findViewById(R.id.widget_text)).getText().toString());
        assertTrue(Color.alpha(pixel(last)) < Color.alpha(pixel(cell(factory, 0))));

        // With the flag set, the same cell shows its number at full opacity after a refresh.
        MainWidgetProvider.itemClickInitialized = true;
        factory.onDataSetChanged();
        last = cell(factory, 20);
        assertEquals("7770030", ((TextView) last.findViewById(R.id.widget_text)).getText().toString());
        assertEquals(255, Color.alpha(pixel(last)));
    }
}
