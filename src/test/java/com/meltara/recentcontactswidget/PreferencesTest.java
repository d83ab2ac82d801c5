/*
 * Exercises the settings activity end to end. It covers how the screen loads a widget's file into
 * its working preferences, which items are enabled in the free and full versions and for each list
 * type, and what each item starts. It also checks how Back writes everything back and asks the
 * widget to redraw, and how a backup is saved to and read from a chosen folder. The static helpers
 * widgetFile, start, click and summary are shared with the dialog tests. Every test begins with
 * TestDevice.setUp and a fresh backup folder, so the app runs as the free version unless a test
 * sets the flag itself.
 */
package com.meltara.recentcontactswidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.provider.DocumentsContract;
import android.view.KeyEvent;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.provider.FolderDocumentsProvider;

/** The settings screen, its items and its backup. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestDevice.setUp(folder.newFolder("backups"));
        shadowOf(app).grantPermissions(Preferences.REQUIRED_PERMISSIONS);
    }

    static SharedPreferences widgetFile(int id) {
        // Each widget keeps its settings in a private file named after its id; tests seed and read
        // that file directly to see what the screen loads and saves.
        return RuntimeEnvironment.getApplication().getSharedPreferences("WIDGETPREFS-" + id, Context.MODE_PRIVATE);
    }

    static Preferences start(Integer id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Preferences.class);
        // With a null id no widget id extra is sent, which opens the app-wide screen instead of a
        // widget's.
        if (id != null) intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Preferences a = Robolectric.buildActivity(Preferences.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Taps the item's row in the screen's list. */
    static void click(Preferences a, String key) {
        // Rows are found by comparing each adapter item with the preference object itself, so the
        // tap goes through the list's own item click, as a user's tap would. The looper is idled
        // afterwards, so dialogs and started activities are in place when the caller looks.
        ListAdapter rows = a.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == a.findPreference(key)) a.getListView().performItemClick(null, i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String summary(Preferences a, String key) {
        // String.valueOf turns a missing summary into the text null, so an assert on it fails with
        // a readable message instead of throwing.
        return String.valueOf(a.findPreference(key).getSummary());
    }

    @Test
    public void freeScreenShowsUnitsLocksFullItemsAndBackSavesAndUpdates() {
        // Seeds values in the widget's file; with listtype 0, the recent-contacts list, picking
        // contacts is expected to be off.
        widgetFile(5).edit().putInt("transparency", 30).putInt("days", 9).putString("listtype", "0").commit();
        Preferences a = start(5);
        // Starting copies the widget's file into the screen's working preferences, and the
        // summaries carry units: percent here and days below.
        assertEquals(30, a.defaultPrefs.getInt("transparency", -1));
        assertEquals("30 %", summary(a, "transparency"));
        assertEquals("9 days", summary(a, "days"));
        // In the free version every full-only item is disabled and its summary is replaced with
        // the same notice, while the buy item stays enabled.
        for (String key : Preferences.FULL_VERSION_KEYS) {
            assertFalse(key, a.findPreference(key).isEnabled());
            assertEquals(key, app.getString(R.string.onlyinfullversion), summary(a, key));
        }
        assertTrue(a.findPreference("buyfull").isEnabled());
        assertFalse(a.findPreference("selectcontacts").isEnabled());
        assertTrue(a.findPreference("showunknownnumbers").isEnabled());

        // Edits to the working preferences update summaries and enabled items at once: listtype 1
        // turns picking on and unknown numbers off. The widget's file still holds 30 until Back is
        // pressed.
        a.defaultPrefs.edit().putString("listtype", "1").putInt("transparency", 40).commit();
        assertTrue(a.findPreference("selectcontacts").isEnabled());
        assertFalse(a.findPreference("showunknownnumbers").isEnabled());
        assertEquals("40 %", summary(a, "transparency"));
        assertEquals(30, widgetFile(5).getInt("transparency", -1));

        // Back copies the working values into the widget's file and finishes with RESULT_OK and
        // the widget id. It also broadcasts an update whose action suffix and WIDGETID extra both
        // name widget 5.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(40, widgetFile(5).getInt("transparency", -1));
        assertEquals("1", widgetFile(5).getString("listtype", null));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(5, shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        boolean updated = false;
        // The loop ORs across every broadcast sent so far, so other broadcasts before or after the
        // update don't affect the result.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            updated |= "WIDGET_UPDATE_5".equals(sent.getAction()) && sent.getIntExtra("WIDGETID", -1) == 5;
        }
        assertTrue(updated);
    }

    @Test
    public void fullVersionEnablesItemsAndShowsTheirValues() {
        // Setting the flag before the screen starts is what makes this test run as the full
        // version.
        MainWidgetProvider.itemClickInitialized = true;
        widgetFile(5).edit().putInt("textsize", 14).commit();
        Preferences a = start(5);
        for (String key : Preferences.FULL_VERSION_KEYS) {
            assertTrue(key, a.findPreference(key).isEnabled());
        }
        // In the full version the notice gives way to the real value, here in dp, and the buy item
        // is disabled.
        assertEquals("14 dp", summary(a, "textsize"));
        assertFalse(a.findPreference("buyfull").isEnabled());
    }

    @Test
    public void widgetItemsStartPickerPreviewAndStore() {
        // The stored numbers, with their spaces and trailing separator, are expected to reach the
        // picker exactly as stored.
        widgetFile(5).edit().putString("numbers", "555 0100;").commit();
        Preferences a = start(5);
        ShadowActivity shadow = shadowOf(a);
        // An unsaved change that must survive the trip to the picker.
        a.defaultPrefs.edit().putInt("transparency", 50).commit();

        click(a, "selectcontacts");
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(ContactPicker.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals("555 0100;", picker.intent.getStringExtra("NUMBER"));
        assertEquals(5, picker.intent.getIntExtra("WIDGETID", -1));
        // The picker reads and writes the widget's file: unsaved edits go there first and come back.
        assertEquals(50, widgetFile(5).getInt("transparency", -1));
        // In the real picker a contact with one number is picked at once; Back leaves it.
        TestDevice.addContact(app, "Dora", 0, false, "555 0199");
        // Runs the real picker on the intent the screen started, so the result fed back below is
        // one it actually produced.
        ContactPicker real = Robolectric.buildActivity(ContactPicker.class, picker.intent).setup().get();
        real.contactsList.getChildAt(0).performClick();
        real.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        real.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(real.isFinishing());
        // Feeding the picker's result back must leave the normalised pick, 5550199, in the working
        // preferences alongside the earlier unsaved 50.
        shadow.receiveResult(picker.intent, shadowOf(real).getResultCode(), shadowOf(real).getResultIntent());
        assertEquals("5550199", a.defaultPrefs.getString("numbers", null));
        assertEquals(50, a.defaultPrefs.getInt("transparency", -1));

        click(a, "preview");
        // The preview is started for a result and told which widget to draw.
        Intent preview = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Preview.class.getName(), preview.getComponent().getClassName());
        assertEquals(5, preview.getIntExtra("WIDGETID", -1));

        click(a, "installsn");
        Intent store = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The install item opens the companion app's store page.
        assertEquals("market://details?id=com.meltara.smartnotify", store.getDataString());

        // Free version: reading a backup starts nothing.
        assertFalse(a.clickHandler.onPreferenceClick(a.findPreference("backupread")));
        assertNull(shadow.getNextStartedActivityForResult());

        // The settings screen's Back keeps the picks in the widget's file.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("5550199", widgetFile(5).getString("numbers", null));
    }

    @Test
    public void appScreenOpensLinksAndBuy() {
        // Without a widget id the widget's items are absent, and only the links and buying remain.
        Preferences a = start(null);
        assertNull(a.findPreference("listtype"));
        for (String link : new String[] {"market://details?id=com.meltara.recentcontactswidget",
                "mailto:feedback@example.com", "https://example.com"}) {
            // Link rows use their URI as their key, so the same string finds the row and is
            // expected as the started intent's data.
            click(a, link);
            Intent view = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link, view.getDataString());
        }
        click(a, "buyfull");
        Intent buy = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), buy.getComponent().getClassName());
        // Buying is handed to the main activity with the BUY flag set.
        assertTrue(buy.getBooleanExtra("BUY", false));
    }

    @Test
    public void backupWritesOneFileInTheFolderAndFullVersionReadsItBack() {
        MainWidgetProvider.itemClickInitialized = true;
        widgetFile(5).edit().putInt("transparency", 30).commit();
        Preferences a = start(5);
        // The answer a folder picker would return: the root of the documents provider that serves
        // the test's backup folder.
        Intent answer = new Intent().setData(DocumentsContract.buildTreeDocumentUri(
                FolderDocumentsProvider.AUTHORITY, FolderDocumentsProvider.ROOT_ID));

        click(a, "backupsave");
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
        // Saving asks for a folder with request code 15, and reading below uses 16; the test pins
        // both codes.
        assertEquals(15, pick.requestCode);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, answer);
        // The toast names the single fixed file name the backup uses.
        assertEquals(app.getString(R.string.saveto) + " RecentContactsWidgetBackup.bak", ShadowToast.getTextOfLatestToast());
        // A second save finds the file and replaces its content.
        a.defaultPrefs.edit().putInt("transparency", 50).commit();
        click(a, "backupsave");
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
        // Listing the folder directly shows that the second save reused the file instead of
        // creating another one.
        String[] files = FolderDocumentsProvider.root.list();
        assertEquals(1, files.length);
        assertEquals("RecentContactsWidgetBackup.bak", files[0]);

        a.defaultPrefs.edit().putInt("transparency", 70).commit();
        click(a, "backupread");
        pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(16, pick.requestCode);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, answer);
        // Reading restores the saved 50 over the newer 70 and refreshes the summary.
        assertEquals(50, a.defaultPrefs.getInt("transparency", -1));
        assertEquals("50 %", summary(a, "transparency"));
    }

    @Test
    public void backupToAFolderThatIsGoneChangesNothing() {
        MainWidgetProvider.itemClickInitialized = true;
        Preferences a = start(5);
        a.defaultPrefs.edit().putInt("transparency", 70).commit();
        Intent answer = new Intent().setData(DocumentsContract.buildTreeDocumentUri(
                FolderDocumentsProvider.AUTHORITY, FolderDocumentsProvider.ROOT_ID));
        // Deleting the root makes both the save and the read fail inside the provider.
        assertTrue(FolderDocumentsProvider.root.delete());
        for (String key : new String[] {"backupsave", "backupread"}) {
            click(a, key);
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
        }
        // Neither path shows a toast or touches the working preferences, so the 70 set earlier
        // stays.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(70, a.defaultPrefs.getInt("transparency", -1));
    }
}
