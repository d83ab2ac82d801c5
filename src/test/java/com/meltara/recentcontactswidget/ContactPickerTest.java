/*
 * Runs ContactPicker under Robolectric against two contacts made by TestDevice: Bob with one
 * number, and Anna with two numbers, an email and a blue photo. start() opens the picker for
 * widget 5 and must run before any row or detail helper. The helpers reach into the contact list,
 * the detail panel of numbers and the widget's preferences, so each test can click the way a user
 * would and check what gets saved. Every step that posts work is followed by idle() so its results
 * are visible before the checks.
 */
package com.meltara.recentcontactswidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ContactPickerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Application app;
    /**
     * Contact id returned by addContact, needed to check the quick contact URI.
     */
    int anna;
    ContactPicker picker;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Points the test device at a fresh temporary folder for each test.
        TestDevice.setUp(folder.getRoot());
        // Photos load on the main thread at once; their results still wait for the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestDevice.addContact(app, "Bob Smith", 0, false, "555 0100");
        anna = TestDevice.addContact(app, "Anna Novak", Color.BLUE, false, "+420 123 456 789", "777 888 999", "anna@example.com");
    }

    void start(String numbers) {
        // NUMBER carries numbers to preselect; WIDGETID 5 matches the preference file read by
        // prefs().
        Intent intent = new Intent(app, ContactPicker.class).putExtra("NUMBER", numbers).putExtra("WIDGETID", 5);
        picker = Robolectric.buildActivity(ContactPicker.class, intent).setup().get();
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Visible children of the ListView; with two rows and no scrolling these equal adapter
     * positions.
     */
    View row(int position) {
        return picker.contactsList.getChildAt(position);
    }

    Bitmap photo(int position) {
        return ((BitmapDrawable) ((ImageView) row(position).findViewById(R.id.contactphoto)).getDrawable()).getBitmap();
    }

    ViewGroup detail() {
        return picker.findViewById(R.id.ContactNumbers);
    }

    void tapDetailRow(int index) {
        // The click goes to the row's itemback view, which toggles the row's checkbox.
        detail().getChildAt(index).findViewById(R.id.itemback).performClick();
    }

    boolean detailChecked(int index) {
        return ((CheckBox) detail().getChildAt(index).findViewById(R.id.contactchecked)).isChecked();
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences("WIDGETPREFS-5", Context.MODE_PRIVATE);
    }

    void back() {
        // Fails the test unless the picker consumes the key; idle() then lets the resulting save
        // run.
        assertTrue(picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle();
    }

    @Test
    public void listsSearchesQuickContactAndAddsCheckedContacts() {
        start("555 0100");
        ListView list = picker.contactsList;
        assertEquals(2, list.getChildCount());
        assertEquals("Anna Novak", ((TextView) row(0).findViewById(R.id.contactname)).getText().toString());
        assertEquals("Bob Smith", ((TextView) row(1).findViewById(R.id.contactname)).getText().toString());
        // Bob's number came in NUMBER, so his box is preselected; every row has its own picture.
        CheckBox annaBox = row(0).findViewById(R.id.contactcheck);
        assertFalse(annaBox.isChecked());
        assertTrue(((CheckBox) row(1).findViewById(R.id.contactcheck)).isChecked());
        Bitmap annaPhoto = photo(0);
        // The centre pixel must carry the blue Anna was given in setUp.
        assertEquals(Color.BLUE, annaPhoto.getPixel(annaPhoto.getWidth() / 2, annaPhoto.getHeight() / 2));
        // Bob was added with colour 0, yet his row must not share the adapter's default bitmap.
        assertNotSame(picker.adapter.defaultPhoto, photo(1));
        annaBox.performClick();
        assertTrue(annaBox.isChecked());

        ((EditText) picker.findViewById(R.id.search)).setText("nov");
        // The filter result is posted, so the row count is read only after idling.
        idle();
        assertEquals(1, list.getChildCount());
        assertEquals("Anna Novak", ((TextView) row(0).findViewById(R.id.contactname)).getText().toString());

        // A long click must be consumed and start the system quick contact card for Anna's contact
        // URI.
        assertTrue(row(0).performLongClick());
        Intent card = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactsContract.QuickContact.ACTION_QUICK_CONTACT, card.getAction());
        assertEquals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, anna), card.getData());

        picker.findViewById(R.id.addcontactsbutton).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        String mobile = app.getString(R.string.typemobile) + ": ";
        // Checked numbers each carry the mobile label and end with ';'; Bob's preselected number
        // comes first, shown as 555-0100.
        assertEquals(mobile + "555-0100;" + mobile + "+420 123 456 789;",
                shadowOf(picker).getResultIntent().getStringExtra("NUMBER"));
    }

    @Test
    public void searchWhileContactsProviderIsGoneKeepsTheList() {
        start("");
        // Removing the contacts provider makes the search query fail; both rows must still be
        // shown.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, null);
        ((EditText) picker.findViewById(R.id.search)).setText("nov");
        idle();
        assertEquals(2, picker.contactsList.getChildCount());
    }

    @Test
    public void detailTogglesBackSavesCloseDrops() {
        start("");
        row(0).performClick();
        assertTrue(picker.findViewById(R.id.detailContainer).isShown());
        // Anna's three entries: two phone numbers and an email.
        assertEquals(3, detail().getChildCount());
        tapDetailRow(0);
        tapDetailRow(2);
        // Tapping row 1 twice leaves it unchecked, so only rows 0 and 2 stay ticked.
        tapDetailRow(1);
        tapDetailRow(1);
        assertTrue(detailChecked(0));
        assertFalse(detailChecked(1));
        assertTrue(detailChecked(2));
        back();
        assertFalse(picker.detailVisible);
        // Saved numbers lose their spaces and are joined with ';' in the detail panel's order.
        assertEquals("+420123456789;anna@example.com", prefs().getString("numbers", null));
        assertTrue(prefs().getString("selectedcontacts", "").contains("anna@example.com"));
        // The list's box shows only its own ticks, which are what add returns.
        CheckBox box = row(0).findViewById(R.id.contactcheck);
        assertFalse(box.isChecked());
        box.performClick();
        assertTrue(box.isChecked());
        box.performClick();
        assertFalse(box.isChecked());

        // Unsaved changes: the close button drops them, the stored picks stay.
        row(0).performClick();
        assertTrue(detailChecked(0));
        tapDetailRow(0);
        tapDetailRow(2);
        // Row 0 was unticked and row 2 re-ticked; close must drop both changes.
        picker.findViewById(R.id.closedetail).performClick();
        assertFalse(picker.detailVisible);
        assertEquals("+420123456789;anna@example.com", prefs().getString("numbers", null));
        row(0).performClick();
        assertTrue(detailChecked(0));
        assertTrue(detailChecked(2));
    }

    @Test
    public void singleNumberPickedAtOnceAndDragReorders() {
        start("");
        // Bob has a single number, so a click stores it at once without opening the detail panel.
        row(1).performClick();
        idle();
        assertFalse(picker.detailVisible);
        assertEquals("5550100", prefs().getString("numbers", null));
        row(0).performClick();
        tapDetailRow(0);
        back();
        // A new pick is appended after the stored one.
        assertEquals("5550100;+420123456789", prefs().getString("numbers", null));

        // The detail panel now lists the saved picks in saved order, Bob first.
        picker.findViewById(R.id.showselected).performClick();
        idle();
        ViewGroup detail = detail();
        assertEquals(2, detail.getChildCount());
        View first = detail.getChildAt(0);
        // Bob has no photo: his letter avatar is drawn at the icon's size.
        Bitmap avatar = ((BitmapDrawable) ((ImageView) first.findViewById(R.id.itemicon)).getDrawable()).getBitmap();
        assertEquals(picker.widgetData.iconSize, avatar.getWidth());
        View handle = first.findViewById(R.id.dragbutton);
        assertEquals(View.VISIBLE, handle.getVisibility());
        int height = first.getHeight();
        assertTrue(height > 0);
        long time = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Moving 1.5 row heights puts the first row's centre at 2 heights, past the second row's
        // centre at 1.5 heights (rows of equal height), so they swap.
        handle.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 10, 10 + height * 1.5f, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 10, 10 + height * 1.5f, 0));
        assertEquals(1, detail.indexOfChild(first));
        back();
        // Back stores the new order, Anna before Bob.
        assertEquals("+420123456789;5550100", prefs().getString("numbers", null));
    }
}
