/*
 * Prepares the simulated device that the tests and the start share. setUp registers the contacts
 * and documents providers and resets the widget provider's static flags, so each test begins as a
 * fresh free app. addContact writes one contact row plus one data row per number or address
 * through the content resolver, and returns the new id.
 */
package com.meltara.recentcontactswidget;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;

import stubs.provider.ContactsStandInProvider;
import stubs.provider.FolderDocumentsProvider;

/** The device's part for the tests and the start: providers, contacts and a fresh free app. */
public final class TestDevice {

    /** Registers the contacts and documents stand-ins (documents over backupFolder) and resets the app's flags. */
    public static void setUp(File backupFolder) {
        Robolectric.setupContentProvider(ContactsStandInProvider.class, ContactsContract.AUTHORITY);
        // The root is set and the folder created before the provider is registered, so it serves
        // an existing folder as soon as it can be reached.
        FolderDocumentsProvider.root = backupFolder;
        backupFolder.mkdirs();
        Robolectric.setupContentProvider(FolderDocumentsProvider.class, FolderDocumentsProvider.AUTHORITY);
        MainWidgetProvider.smartNotifyMissing = false;
        MainWidgetProvider.settingsInitialized = false;
        MainWidgetProvider.settingsChecked = false;
        // Clearing itemClickInitialized leaves the app in the free version; tests that need the
        // full version set the flag again after this call.
        MainWidgetProvider.itemClickInitialized = false;
    }

    /**
     * Adds a contact with the given numbers and e-mails (an entry with '@'); a photoColor other
     * than 0 gives it a photo of that colour. Returns its id.
     */
    public static int addContact(Context context, String name, int photoColor, boolean starred, String... numbers) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues contact = new ContentValues();
        contact.put("display_name", name);
        contact.put("starred", starred ? 1 : 0);
        if (photoColor != 0) {
            // A 96 by 96 square filled with photoColor, stored as PNG bytes in the photo column.
            Bitmap photo = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
            photo.eraseColor(photoColor);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.PNG, 100, png);
            contact.put("photo", png.toByteArray());
        }
        long id = ContentUris.parseId(resolver.insert(ContactsContract.Contacts.CONTENT_URI, contact));
        for (String number : numbers) {
            ContentValues data = new ContentValues();
            data.put("contact_id", id);
            // Any entry containing '@' becomes an e-mail row with type 1; every other entry
            // becomes a phone row with type 2, its text kept as given in data1.
            boolean email = number.contains("@");
            data.put("mimetype", email ? "vnd.android.cursor.item/email_v2" : "vnd.android.cursor.item/phone_v2");
            data.put("data1", number);
            data.put("data2", email ? 1 : 2);
            resolver.insert(ContactsContract.Data.CONTENT_URI, data);
        }
        // The row id is narrowed to int for callers.
        return (int) id;
    }
}
