/*
 * Drives the widget provider through broadcasts, as the launcher and the companion app would send
 * them. It checks what the provider draws, whom it asks for recent contacts and which activity a
 * tap starts. prefs binds an id and returns its settings editor, and send delivers an intent to
 * the provider and runs the main looper. update triggers a redraw and returns the widget's view,
 * and asked collects and clears the requests sent to the companion app.
 * HostAdapterShadow.lastIntent exposes the intent handed to the grid, so tests can check what the
 * grid's service receives.
 */
package com.meltara.recentcontactswidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The widget provider: placing, updating, recent contacts arriving, taps and its buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAdapterShadow.class)
public class WidgetTest {
    static final String COMPANION = "com.meltara.smartnotify";
    static final String STORE = "market://details?id=com.meltara.smartnotify";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The temporary folder only satisfies setUp's backup folder; no test here writes backups.
        TestDevice.setUp(folder.getRoot());
    }

    SharedPreferences.Editor prefs(int id) {
        // Binding first makes the widget manager know the id as this provider's widget, so its
        // view can be set and later read back.
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(id, new ComponentName(app, MainWidgetProvider.class));
        return app.getSharedPreferences("WIDGETPREFS-" + id, Context.MODE_PRIVATE).edit();
    }

    void send(Intent intent) {
        // Setting the class makes the broadcast explicit, so only this provider receives it;
        // idling runs the resulting work before the test looks.
        app.sendBroadcast(intent.setClass(app, MainWidgetProvider.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    View update(int id) {
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        // Returns the view the widget manager last holds for this id after the update.
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
    }

    /** Each request for recent contacts sent to the companion app since the last call, as WIDGETID * 100 + DAYS. */
    List<Integer> asked() {
        List<Integer> ids = new ArrayList<>();
        // Keeps only the request action and checks that each request is addressed to the companion
        // app's package; clearing afterwards means the next call sees only new requests. For
        // example, widget 1 asking for 3 days reads as 103.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (sent.getAction().equals("SMARTNOTIFY.GETRECENTCONTACTS")) {
                assertEquals(COMPANION, sent.getComponent().getPackageName());
                ids.add(sent.getIntExtra("WIDGETID", -1) * 100 + sent.getIntExtra("DAYS", -1));
            }
        }
        shadowOf(app).clearBroadcastIntents();
        return ids;
    }

    void assertSettingsIcon(View widget, int drawable) {
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) widget.findViewById(R.id.settings)).getDrawable();
        // sameAs compares pixels, so the shown icon matches the resource even though the two
        // drawables are different objects.
        assertTrue(shown.getBitmap().sameAs(((BitmapDrawable) app.getDrawable(drawable)).getBitmap()));
    }

    int columnWidth(View widget) {
        return ((GridView) widget.findViewById(R.id.gridView1)).getRequestedColumnWidth();
    }

    String emptyText(View widget) {
        return ((TextView) widget.findViewById(R.id.empty_view_text)).getText().toString();
    }

    Intent click(int position) {
        // The position and widget id 1 are set in both extras the provider may read.
        return new Intent("RECENTCONTACTSWIDGET.ITEMCLICK").putExtra("POSITION", position).putExtra("WIDGETID", 1)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1);
    }

    @Test
    public void placingRecentsWidgetAsksCompanionApp() {
        // contactsize 1 narrows the column to 56 dp, against 80 dp by default in the next test,
        // and disablesettings swaps in the invisible settings icon.
        prefs(1).putString("listtype", "0").putInt("contactsize", 1).putInt("days", 3).putBoolean("disablesettings", true).commit();
        View widget = update(1);
        assertEquals((int) (56 * app.getResources().getDisplayMetrics().density), columnWidth(widget));
        // The empty text is the install prompt, and exactly one request goes out: widget 1 for 3
        // days, read as 103.
        assertEquals(app.getString(R.string.installsnfirstdesc), emptyText(widget));
        assertSettingsIcon(widget, R.drawable.invisiblesettings);
        assertEquals(List.of(103), asked());
    }

    @Test
    public void placingPickedListUsesStoredNumbers() {
        // A picked list asks nobody: the stored numbers go straight to the grid's service intent,
        // and the empty text is the app's name.
        prefs(2).putString("listtype", "1").putString("numbers", "5550100;5550111").commit();
        View widget = update(2);
        assertEquals((int) (80 * app.getResources().getDisplayMetrics().density), columnWidth(widget));
        assertEquals(app.getString(R.string.app_name), emptyText(widget));
        assertSettingsIcon(widget, R.drawable.settings);
        assertEquals(List.of(), asked());
        assertEquals("5550100;5550111", HostAdapterShadow.lastIntent.getStringExtra("CONTACTS"));
    }

    @Test
    public void recentContactsArriveInTheGrid() {
        // The contacts are added in the opposite order to CONTACTS, so the names show that the
        // grid follows the order received.
        TestDevice.addContact(app, "Anna", 0, false, "555 0100");
        TestDevice.addContact(app, "Bob", 0, false, "555 0111");
        prefs(3).putString("listtype", "0").commit();
        send(new Intent("SMARTNOTIFY.SENDRECENTCONTACTS").putExtra("WIDGETID", 3).putExtra("CONTACTS", "5550111;5550100")
                .putExtra("COLORS", "-65536;-16776961").putExtra("CONTACTCOLORS", "0;-16711936"));
        // The grid's service intent is expected to carry the widget id and the three lists
        // unchanged.
        Intent service = HostAdapterShadow.lastIntent;
        assertEquals(3, service.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals("5550111;5550100", service.getStringExtra("CONTACTS"));
        assertEquals("-65536;-16776961", service.getStringExtra("COLORS"));
        assertEquals("0;-16711936", service.getStringExtra("CONTACTCOLORS"));
        assertEquals("Bob,Anna", GridTest.names(GridTest.factory()));
    }

    @Test
    public void tappingEntryOpensMailOrItsDataRow() {
        String mime = "vnd.android.cursor.item/vnd.example.chat";
        ContentValues row = new ContentValues();
        row.put("mimetype", mime);
        row.put("data1", "chat-42");
        // The data row is inserted first so that its id can be checked in the URI the tap opens.
        long rowId = ContentUris.parseId(app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, row));

        // TYPE 1 with an address opens a mail view on that address.
        send(click(0).putExtra("ID", 5).putExtra("TYPE", 1).putExtra("NUMBER", "anna@example.com"));
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:anna@example.com", mail.getDataString());

        // TYPE 5 is expected to find the data row by its mimetype and data1 text, and to open that
        // row in the given package.
        send(click(1).putExtra("ID", 6).putExtra("TYPE", 5).putExtra("NUMBER", "chat-42")
                .putExtra("PACKAGENAME", "com.example.chat").putExtra("MIMETYPE", mime));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content://com.android.contacts/data/" + rowId, open.getDataString());
        assertEquals("com.example.chat", open.getPackage());
    }

    @Test
    public void tappingContactOpensCompanionDialogElseQuickContact() {
        send(click(0).putExtra("NAME", "Anna").putExtra("NUMBER", "5550100").putExtra("PERSON", 4));
        Intent started = shadowOf(app).getNextStartedActivity();
        // Without activity checks any start succeeds, so the companion app's dialog is started
        // with the name and number extras.
        assertEquals(new ComponentName(COMPANION, COMPANION + ".SMSorCallDialog"), started.getComponent());
        assertEquals("Anna", started.getStringExtra("name"));
        assertEquals("5550100", started.getStringExtra("number"));

        // Without the companion app its dialog is not found; the contacts app shows the quick contact card.
        ComponentName quick = new ComponentName("com.android.contacts", "com.android.contacts.QuickContactActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(quick);
        IntentFilter filter = new IntentFilter(ContactsContract.QuickContact.ACTION_QUICK_CONTACT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(quick, filter);
        // checkActivities makes a start fail when nothing resolves it, which sends the same tap to
        // the quick contact card; that card resolves only because of the activity and filter
        // registered above.
        shadowOf(app).checkActivities(true);
        send(click(0).putExtra("NAME", "Anna").putExtra("NUMBER", "5550100").putExtra("PERSON", 4));
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactsContract.QuickContact.ACTION_QUICK_CONTACT, started.getAction());
        // PERSON 4 becomes the contact URI with id 4.
        assertEquals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 4), started.getData());
    }

    @Test
    public void tapWithoutPositionOpensStoreOrSettings() throws Exception {
        // A tap with position -1 opens the store while the companion app is marked missing, and
        // otherwise opens widget 1's settings.
        MainWidgetProvider.smartNotifyMissing = true;
        send(click(-1));
        assertEquals(STORE, shadowOf(app).getNextStartedActivity().getDataString());
        MainWidgetProvider.smartNotifyMissing = false;
        send(click(-1));
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Preferences.class.getName(), settings.getComponent().getClassName());
        assertEquals(1, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        // Through the click templates: each widget's tap carries its own widget id.
        prefs(71).putString("listtype", "1").commit();
        prefs(72).putString("listtype", "1").commit();
        View first = update(71);
        update(72);
        MainWidgetProvider.smartNotifyMissing = false;
        ((PendingIntent) first.findViewById(R.id.gridView1).getTag()).send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(71, shadowOf(app).getNextStartedActivity().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void settingsButtonAndInstallPromptOpenTheirScreens() {
        // The action carries the widget id as a suffix, here 5, alongside the extra that the
        // settings screen receives.
        send(new Intent("RECENTCONTACTSWIDGET.SHOWPREFS5").putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5));
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Preferences.class.getName(), settings.getComponent().getClassName());
        assertEquals(5, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // The install prompt needs no extra and opens the store page.
        send(new Intent("RECENTCONTACTSWIDGET.SNNOTINSTALLED5"));
        assertEquals(STORE, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void widgetUpdateReachesOneWidgetOrAll() {
        prefs(1).putString("listtype", "0").commit();
        prefs(2).putString("listtype", "0").putInt("days", 30).commit();
        // With WIDGETID set, only widget 2 is asked, for its 30 days. Without it every bound
        // widget is asked, and widget 1, with no days stored, asks for 7, giving 107 then 230.
        send(new Intent("WIDGET_UPDATE").putExtra("WIDGETID", 2));
        assertEquals(List.of(230), asked());
        send(new Intent("WIDGET_UPDATE"));
        assertEquals(List.of(107, 230), asked());
    }

    @Test
    public void deletingWidgetClearsItsPreferences() {
        prefs(1).putString("widgetname", "Family").commit();
        prefs(2).putString("widgetname", "Work").commit();
        // Only the deleted widget's file is emptied; widget 2 keeps its name.
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
        assertTrue(app.getSharedPreferences("WIDGETPREFS-1", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals("Work", app.getSharedPreferences("WIDGETPREFS-2", Context.MODE_PRIVATE).getString("widgetname", null));
    }
}
