/*
 * Drives the settings screen's seek-bar and colour-picker dialogs for widget 5 by hand: each
 * dialog is opened by tapping its row, then the test moves the bar or types a colour and checks
 * what lands in the screen's working preferences. Each test starts a fresh screen whose values are
 * loaded from the widget's file, so the stored value shows through until a dialog's positive
 * action writes a new one. The last test also checks that an open colour dialog and its unsaved
 * choice come back after the activity is destroyed and rebuilt from a parcelled state.
 */
package com.meltara.recentcontactswidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.inputmethod.EditorInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.contacts.ui.ColorPickerDialog;

/** The number and colour settings' dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceDialogsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Widget id 5 makes the screen show the per-widget items; without this extra the screen opens
     * in its app-wide form.
     */
    Intent intent = new Intent(app, Preferences.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5);

    @Before
    public void setUp() throws Exception {
        TestDevice.setUp(folder.newFolder("backups"));
        shadowOf(app).grantPermissions(Preferences.REQUIRED_PERMISSIONS);
        // Set after the device reset, so these tests run with the full version's items enabled.
        MainWidgetProvider.itemClickInitialized = true;
    }

    Preferences start() {
        Preferences a = Robolectric.buildActivity(Preferences.class, intent).setup().get();
        // Idling the main looper runs the work the screen posted while starting, so the items are
        // ready when the test looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void seekBarDialogShowsValueWithUnitAndStoresAbsoluteValue() {
        PreferencesTest.widgetFile(5).edit().putInt("days", 9).commit();
        Preferences a = start();
        SeekBarPreference days = (SeekBarPreference) a.findPreference("days");
        PreferencesTest.click(a, "days");
        AlertDialog dialog = (AlertDialog) days.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.daysmessage), days.messageView.getText().toString());
        // The bar shows the value with its unit and has a maximum of 29, so it covers 1 to 30
        // days: progress 0 reads 1 days, and progress 4 is stored as 5.
        assertEquals("9 days", days.valueView.getText().toString());
        assertEquals(29, days.seekBar.getMax());
        days.seekBar.setProgress(0);
        assertEquals("1 days", days.valueView.getText().toString());
        days.seekBar.setProgress(4);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        // The positive button writes into the screen's working preferences rather than the
        // widget's file, and the item's summary follows the new value.
        assertEquals(5, a.defaultPrefs.getInt("days", -1));
        assertEquals("5 days", PreferencesTest.summary(a, "days"));

        SeekBarPreference limit = (SeekBarPreference) a.findPreference("limitcontacts");
        PreferencesTest.click(a, "limitcontacts");
        // The initial value is shown as the no-limit text, and unlike days this bar has no offset:
        // progress 25 is shown and stored as 25.
        assertEquals(app.getString(R.string.withoutlimits), limit.valueView.getText().toString());
        limit.seekBar.setProgress(25);
        assertEquals("25", limit.valueView.getText().toString());
        ((AlertDialog) limit.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(25, a.defaultPrefs.getInt("limitcontacts", -1));
    }

    @Test
    public void hexEditorAppliesTypedColourAndMarksBadText() {
        Preferences a = start();
        ColorPickerPreference pref = (ColorPickerPreference) a.findPreference("defaultcolor");
        PreferencesTest.click(a, "defaultcolor");
        ColorPickerDialog d = pref.dialog;
        assertTrue(d.isShowing());
        // Both the old panel and the editor start from the stored default colour, which the editor
        // writes as '#' followed by eight hex digits, alpha first.
        assertEquals(0xFF3F51B5, d.oldColorPanel.getColor());
        assertEquals("#FF3F51B5", d.hexEditor.getText().toString());

        // Text without '#' is accepted on the Done action and written back in the '#' form.
        d.hexEditor.setText("8000FF00");
        d.hexEditor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(0x8000FF00, d.newColorPanel.getColor());
        assertEquals("#8000FF00", d.hexEditor.getText().toString());
        assertNotEquals(Color.RED, d.hexEditor.getCurrentTextColor());

        // Bad text turns the editor red and leaves the last good colour on the new panel.
        d.hexEditor.setText("#12XY");
        d.hexEditor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(Color.RED, d.hexEditor.getCurrentTextColor());
        assertEquals(0x8000FF00, d.newColorPanel.getColor());

        // The old panel closes without storing.
        d.oldColorPanel.performClick();
        assertFalse(d.isShowing());
        // The stored default is unchanged, even though the new panel held another colour.
        assertEquals(0xFF3F51B5, a.defaultPrefs.getInt("defaultcolor", 0));
    }

    @Test
    public void openColourDialogSurvivesRestartAndNewPanelStores() {
        ActivityController<Preferences> c = Robolectric.buildActivity(Preferences.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        PreferencesTest.click(c.get(), "textcolor");
        ColorPickerDialog d = ((ColorPickerPreference) c.get().findPreference("textcolor")).dialog;
        // Sets the picker's colour directly, so the new panel holds an unsaved choice when the
        // screen is torn down.
        d.colorPicker.setColor(0xFF112233, true);

        // The saved state goes through a parcel, as when the system restarts the screen.
        Bundle saved = new Bundle();
        // State is saved before the screen is paused, stopped and destroyed, the same order the
        // system uses.
        c.saveInstanceState(saved).pause().stop().destroy();
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Reading with the test's class loader lets any custom parcelable classes in the saved
        // state be rebuilt.
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();

        // The new screen reopens the dialog from the restored state: the old panel shows the
        // stored text colour, white by default, and the new panel keeps the unsaved pick.
        Preferences a = Robolectric.buildActivity(Preferences.class, intent).setup(restored).get();
        d = ((ColorPickerPreference) a.findPreference("textcolor")).dialog;
        assertTrue(d.isShowing());
        assertEquals(Color.WHITE, d.oldColorPanel.getColor());
        assertEquals(0xFF112233, d.newColorPanel.getColor());

        // Tapping the new panel is what stores the pick and closes the dialog.
        d.newColorPanel.performClick();
        assertFalse(d.isShowing());
        assertEquals(0xFF112233, a.defaultPrefs.getInt("textcolor", 0));
    }
}
