/*
 * Builds the pictures and click data for a home-screen widget that shows contacts in a grid. The
 * constructor takes semicolon-separated lists of phone numbers, colors and contact colors from the
 * service intent, or restores them from the stored WidgetData when the intent has none.
 * onDataSetChanged rebuilds the items list: it resolves each number to a contact id, then filters,
 * deduplicates and orders the items by settings.mode. getViewAt turns one item into a RemoteViews
 * with its photo or letter image, label and click extras. getCount caps how many items are shown.
 * Both getViewAt and onDataSetChanged change the shared settings object, which holds per-item
 * drawing state as well as the stored configuration.
 */
package app.contacts.ui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.meltara.recentcontactswidget.GridWidgetService;
import com.meltara.recentcontactswidget.MainWidgetProvider;
import com.meltara.recentcontactswidget.R;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Serves the grid's views to the widget host; every position uses the single widget_item layout.
 */
public final class GridWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Used here only to load the mail badge drawable from its resources.
     */
    public final GridWidgetService service;
    /**
     * Refilled by onDataSetChanged and read by getViewAt and getCount; the index in this list is
     * the grid position.
     */
    public final ArrayList<ContactItem> items;
    public final Context context;
    /**
     * Semicolon-separated phone numbers; a null value leaves the grid empty after
     * onDataSetChanged.
     */
    public String contacts;
    /**
     * Semicolon-separated integers, matched to the numbers by their index in the original list.
     */
    public String colors;
    /**
     * Semicolon-separated integers for the letter-image colors, indexed the same way as colors.
     */
    public String contactColors;
    /**
     * Holds the stored widget configuration and also the drawing state for the current item
     * (currentColor, showStar), which each getViewAt call overwrites.
     */
    public final WidgetData settings;

    @Override
    public final RemoteViews getViewAt(int i) {
        Context context = this.context;
        // ORed in, so once the flag is true it stays true for this settings object.
        settings.unlocked = settings.unlocked | MainWidgetProvider.itemClickInitialized;
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_item);
        // A position past the end gets an empty item layout instead of an exception. For example,
        // with 3 items, position 3 returns the bare layout.
        if (i > items.size() - 1) {
            return remoteViews;
        }
        ContactItem contactItem = items.get(i);
        int contactId = contactItem.contactId;
        int color = contactItem.color;
        // currentColor later sets the border color, so it must be set before any drawing; the item
        // color is replaced by defaultColor when per-contact colors are off.
        settings.currentColor = color;
        if (!settings.useContactColors) {
            settings.currentColor = settings.defaultColor;
        }
        // A null name marks an item whose details are not loaded yet. The name, starred flag and
        // full name are queried once and cached on the item, so later calls for the same item skip
        // the queries.
        if (contactItem.name == null) {
            String name = "";
            // A negative id, such as the -1 returned when the lookup fails, skips the query and
            // leaves the name empty.
            if (contactId >= 0) {
                Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                Cursor cursor;
                // A query that throws is treated like a query that found no row.
                try {
                    cursor = context.getContentResolver().query(uri, new String[]{"display_name"}, null, null, null);
                } catch (Exception e) {
                    cursor = null;
                }
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) name = cursor.getString(0);
                    } finally {
                        cursor.close();
                    }
                }
            }
            contactItem.name = name;
            // Starred status comes from a second query on the same contact URI; any value other
            // than 1, and any failure, counts as not starred.
            boolean starred = false;
            if (contactId >= 0) {
                Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                Cursor cursor;
                try {
                    cursor = context.getContentResolver().query(uri, new String[]{"starred"}, null, null, null);
                } catch (Exception e) {
                    cursor = null;
                }
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) starred = cursor.getInt(0) == 1;
                    } finally {
                        cursor.close();
                    }
                }
            }
            contactItem.starred = starred;
            contactItem.fullName = WidgetUtils.getContactName(context, contactId);
            // Contacts with no display name fall back to the phone number as their label.
            if (contactItem.name == null || contactItem.name.length() == 0) {
                contactItem.name = contactItem.number;
            }
        }
        // Kept before the limited branch can overwrite contactItem.name, so the click extras carry
        // the real name.
        String itemName = contactItem.name;
        // The star is shown only for plain contacts; items backed by a selected entry never show
        // it.
        settings.showStar = contactItem.entry == null ? contactItem.starred : false;
        // Photo sizes of 2 and above request the high-resolution contact photo.
        boolean highRes = settings.photoSize >= 2;
        Bitmap photo;
        if (contactId == -1) {
            photo = null;
        } else {
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            InputStream stream = null;
            // Any exception while opening the photo is ignored and leaves the stream null, so the
            // letter image is used.
            try {
                stream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, uri, highRes);
            } catch (Exception e) {
            }
            Bitmap decoded = null;
            if (stream != null) {
                // A decode failure leaves decoded null, which also leads to the letter image.
                try {
                    decoded = BitmapFactory.decodeStream(stream);
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A decoded photo is scaled to a square of settings.imageSize pixels.
            photo = decoded != null ? WidgetUtils.scaleToSquare(decoded, settings.imageSize) : decoded;
        }
        String label;
        // Unknown contacts (id -1) are labelled "?" in the letter image.
        if (contactItem.contactId == -1) {
            label = "?";
        } else {
            label = contactItem.name;
        }
        int transparency = settings.transparency;
        int filterMode = settings.filterMode;
        boolean limited;
        // Positions 0 to 19 always render normally. From position 20 on, the item is limited
        // unless itemClickInitialized is set. The replaced name is stored on the item, so it stays
        // replaced on later calls.
        if (MainWidgetProvider.itemClickInitialized || i < 20) {
            limited = false;
        } else {
            // Items beyond the free limit are shown dimmed with a notice
            contactItem.name = context.getResources().getString(R.string.limited);
            transparency = 30;
            filterMode = 1;
            limited = true;
        }
        if (photo == null) {
            // A contactColor of 0 means none was given, so a color is chosen instead.
            int letterColor = contactItem.contactColor;
            if (letterColor == 0) {
                if (contactId >= 0) {
                    // The palette index is the last decimal digit of the id. For example, id 23
                    // uses WidgetData.COLORS[3].
                    int colorIndex = contactId % 10;
                    if (colorIndex >= 11) {
                        colorIndex = 0;
                    }
                    letterColor = context.getResources().getColor(WidgetData.COLORS[colorIndex]);
                } else {
                    // Items without a known contact get an opaque mid-gray letter image.
                    letterColor = 0xFF808080;
                }
            }
            // The letter image is drawn from the label and the full name, through stripPrefix, at
            // the target image size.
            photo = settings.createLetterBitmap(letterColor, WidgetUtils.stripPrefix(label, contactItem.fullName), settings.imageSize);
        }
        // Starred items are exempt from the filter when highlightStarred is on, unless they are
        // limited. Filter mode 1 passes no matrix and 0, mode 2 passes the item's color, and mode
        // 3 passes the grayscale matrix; any other value leaves the photo unchanged.
        if (!(settings.highlightStarred && contactItem.starred && !limited)) {
            if (filterMode == 1) {
                photo = WidgetUtils.applyColorFilter(photo, null, 0);
            } else if (filterMode == 2) {
                photo = WidgetUtils.applyColorFilter(photo, null, color);
            } else if (filterMode == 3) {
                photo = WidgetUtils.applyColorFilter(photo, WidgetUtils.grayscaleMatrix, 0);
            }
        }
        // The shape is applied before the border, so the border is drawn around the shaped image.
        Bitmap image = settings.applyShape(photo, settings.shape, settings.clipShape);
        if (settings.border) {
            int borderColor;
            if (settings.autoBorderColor) {
                // The automatic border color takes its RGB from the image's average color and its
                // alpha from currentColor. For example, an average of 0x112233 and a currentColor
                // of 0x80FFFFFF give 0x80112233.
                borderColor = (WidgetUtils.getAverageColor(image) & 0xffffff) | (settings.currentColor & 0xff000000);
            } else {
                borderColor = settings.currentColor;
            }
            image = WidgetUtils.makeRoundImage(image, settings.borderType, borderColor, settings.borderWidth);
        }
        // Only entry type 1 (mail drawable) and type 5 (the icon of the entry's app package) get a
        // badge; other types draw none.
        if (contactItem.entry != null) {
            int entryType = contactItem.entry.type;
            Bitmap bitmap = null;
            if (entryType != 1) {
                if (entryType == 5) {
                    bitmap = WidgetUtils.getAppIcon(context, contactItem.entry.packageName);
                }
            } else {
                bitmap = BitmapFactory.decodeResource(service.getResources(), R.drawable.mail);
            }
            if (bitmap != null) {
                // Draw the entry's badge centered at the top of the image
                Paint paint = new Paint();
                Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                // The badge is 20% of the image width, centered horizontally, with its top at
                // borderWidth. For a 200-pixel image it is 40 pixels wide and spans x 80 to 120.
                int badgeSize = Math.round(image.getWidth() * 0.2f);
                Rect rect2 = new Rect((image.getWidth() / 2) - (badgeSize / 2), settings.borderWidth, (image.getWidth() / 2) - (badgeSize / 2) + badgeSize, settings.borderWidth + badgeSize);
                new Canvas(image).drawBitmap(bitmap, rect, rect2, paint);
            }
        }
        // The label is drawn with contactItem.name, which may be the limited notice rather than
        // the contact name.
        settings.drawLabel(image, contactItem.name);
        if (image != null && settings.shadow) {
            int shadowOffset = settings.shadowOffset;
            int shadowColor = settings.shadowColor;
            int width = image.getWidth();
            int height = image.getHeight();
            float offset = shadowOffset;
            // The canvas grows by 1.2 times the offset so the shifted shadow fits. For example, a
            // 100x100 image with offset 10 gets a 112x112 canvas, and the shadow ends at 110.
            int shadowWidth = (int) (width + (1.2f * offset));
            int shadowHeight = (int) (height + (offset * 1.2f));
            Bitmap shadowBitmap = null;
            try {
                shadowBitmap = Bitmap.createBitmap(shadowWidth, shadowHeight, Bitmap.Config.ARGB_8888);
            } catch (Exception unused) {
            }
            if (shadowBitmap != null) {
                Canvas canvas = new Canvas(shadowBitmap);
                canvas.drawARGB(0, 0, 0, 0);
                Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
                Bitmap alphaMask = image.extractAlpha();
                paint2.setColor(shadowColor);
                // The image's alpha mask is painted in the shadow color at the offset, and the
                // image is then drawn on top at the origin.
                canvas.drawBitmap(alphaMask, offset, offset, paint2);
                paint2.setColor(Color.BLACK);
                paint2.setXfermode(null);
                canvas.drawBitmap(image, 0.0f, 0.0f, paint2);
                image = shadowBitmap;
            }
        }
        int perspective = settings.perspective;
        // Perspective 1 tilts by 15 degrees on the first axis and perspective 2 by 10 degrees on
        // the second; the flag passed tells the rotation whether the image is clipped or bordered.
        if (perspective == 1) {
            image = WidgetUtils.rotate3dBitmap(image, 15.0f, 0.0f, settings.clipShape | settings.border);
        } else if (perspective == 2) {
            image = WidgetUtils.rotate3dBitmap(image, 0.0f, 10.0f, settings.clipShape | settings.border);
        }
        if (transparency > 0 && image != null) {
            // The transparency percentage becomes an alpha value. For example, 50 gives round(0.5
            // * 255) = 128, and the limited value of 30 makes the item mostly opaque but dimmed.
            image = WidgetUtils.setBitmapAlpha(image, Math.round((1.0f - transparency / 100.0f) * 255.0f));
        }
        // Integer division halves the spacing before scaling. For example, spacing 5 and scale 2
        // give 2 * 2 = 4 pixels on each side.
        int padding = ((settings.spacing / 2) * settings.spacingScale);
        remoteViews.setViewPadding(R.id.widget_image, padding, padding, padding, padding);
        remoteViews.setImageViewBitmap(R.id.widget_image, image);
        // The text view is hidden unless both showNames and namesEnabled are true.
        if (!settings.showNames || !settings.namesEnabled) {
            remoteViews.setViewVisibility(R.id.widget_text, View.GONE);
        } else {
            remoteViews.setTextViewText(R.id.widget_text, contactItem.name);
            int textBackground;
            if (!settings.colorTextBackground || MainWidgetProvider.smartNotifyMissing) {
                textBackground = settings.textBackgroundColor;
            } else {
                // A colored text background keeps the alpha of textBackgroundColor and takes its
                // RGB from the item's color; while smartNotifyMissing is set, the plain background
                // color is used.
                textBackground = (settings.textBackgroundColor & 0xff000000) | (color & 0xffffff);
            }
            remoteViews.setInt(R.id.widget_text, "setBackgroundColor", textBackground);
            remoteViews.setTextViewTextSize(R.id.widget_text, TypedValue.COMPLEX_UNIT_DIP, settings.textSize);
            remoteViews.setTextColor(R.id.widget_text, settings.textColor);
            remoteViews.setViewVisibility(R.id.widget_text, View.VISIBLE);
        }
        // These extras are merged into the click intent template set on the grid, so
        // MainWidgetProvider learns which item and widget were tapped.
        Bundle bundle = new Bundle();
        bundle.putInt("POSITION", i);
        bundle.putString("NUMBER", contactItem.number);
        bundle.putInt("PERSON", contactItem.contactId);
        bundle.putString("NAME", itemName);
        bundle.putInt("WIDGETID", settings.widgetId);
        // Entry details are sent only for selected entries whose type is not 0.
        if (!(contactItem.entry == null || contactItem.entry.type == 0)) {
            bundle.putInt("ID", contactItem.entry.dataId);
            bundle.putInt("TYPE", contactItem.entry.type);
            bundle.putString("MIMETYPE", contactItem.entry.mimeType);
            bundle.putString("PACKAGENAME", contactItem.entry.packageName);
        }
        Intent intent = new Intent(context, MainWidgetProvider.class);
        intent.setAction("RECENTCONTACTSWIDGET.ITEMCLICK");
        if (MainWidgetProvider.itemClickInitialized) {
            // FULL is added only once itemClickInitialized is set.
            bundle.putBoolean("FULL", true);
        }
        intent.putExtras(bundle);
        remoteViews.setOnClickFillInIntent(R.id.widget_image, intent);
        return remoteViews;
    }

    @Override
    public final RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view.
        return null;
    }

    @Override
    public final int getViewTypeCount() {
        return 1;
    }

    @Override
    public final long getItemId(int i) {
        // Ids are positions, and hasStableIds reports false, because onDataSetChanged can reorder
        // the items.
        return i;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    public GridWidgetFactory(GridWidgetService gridWidgetService, Context context, Intent intent) {
        service = gridWidgetService;
        items = new ArrayList<>();
        this.context = context;
        // A missing extra leaves these fields null; syncSettings may then restore them from the
        // stored settings.
        contacts = intent.getStringExtra("CONTACTS");
        colors = intent.getStringExtra("COLORS");
        contactColors = intent.getStringExtra("CONTACTCOLORS");
        // A missing widget id gives -1.
        settings = new WidgetData(context, intent.getIntExtra("appWidgetId", -1), true);
        // Without the UPDATE extra, null lists are restored from storage; when the intent carries
        // lists, they are stored instead.
        syncSettings(context, intent.getBooleanExtra("UPDATE", false));
    }

    @Override
    public final void onCreate() {
    }

    /** Compares numbers by their last nine digits. */
    public static boolean containsNumber(String[] numbers, String number) {
        // The array must be non-null; its null entries are skipped. An empty or null number never
        // matches.
        if (number == null || number.length() == 0) {
            return false;
        }
        boolean found = false;
        for (int index = 0; index < numbers.length && !found; index++) {
            if (numbers[index] != null) {
                // Only the last nine characters of each string are compared, and shorter strings
                // are compared whole. For example, "+15551234567" and "5551234567" both end in
                // "551234567" and match.
                int length = (number.length() - 9 >= 0 ? number.length() - 9 : 0);
                found = numbers[index].substring(numbers[index].length() - 9 >= 0 ? numbers[index].length() - 9 : 0).compareTo(number.substring(length)) == 0;
            }
        }
        return found;
    }

    /**
     * Looks up a phone number with PhoneLookup and returns the _id of the first matching contact.
     * It returns -1 for an empty number, a failed query or no match.
     */
    public static int getContactId(Context context, String number) {
        int contactId = -1;
        if (number != null && number.length() != 0) {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            Cursor cursor;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{"_id"}, null, null, null);
            } catch (Exception e) {
                return contactId;
            }
            if (cursor != null && cursor.getCount() > 0) {
                try {
                    if (cursor.moveToNext()) {
                        contactId = WidgetUtils.getIntColumn(cursor, "_id");
                    }
                } catch (Exception e) {
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactId;
    }

    @Override
    public final void onDataSetChanged() {
        Context context = this.context;
        if (settings != null) {
            settings.load(context);
        }
        // photoSize is 1-based: a photoSize of 1 selects the first entry of PHOTO_SIZES, converted
        // from dp to pixels.
        settings.imageSize = WidgetUtils.dpToPx(context, WidgetData.PHOTO_SIZES[settings.photoSize - 1]);
        // The list is rebuilt from scratch on every data change.
        items.clear();
        int[] starredIds = null;
        // In starred-only mode, the ids of all starred contacts are collected once, so each number
        // can be checked against them.
        if (settings.starredOnly) {
            Cursor query;
            try {
                query = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{"_id"}, "starred=1", null, null);
            } catch (Exception unused) {
                query = null;
            }
            if (query != null && query.moveToFirst()) {
                starredIds = new int[query.getCount()];
                int index = 0;
                do {
                    starredIds[index++] = WidgetUtils.getIntColumn(query, "_id");
                } while (query.moveToNext());
            }
            if (query != null) {
                query.close();
            }
        }
        if (contacts != null) {
            String[] numbers;
            // Mode 1 ignores the number list, so only the selected entries added at the end
            // remain.
            if (settings.mode != 1) {
                numbers = contacts.split("[;]");
            } else {
                numbers = new String[0];
            }
            String[] colorValues = colors != null ? colors.split("[;]") : null;
            String[] contactColorValues;
            if (contactColors != null) {
                contactColorValues = contactColors.split("[;]");
            } else {
                contactColorValues = null;
            }
            // These record the ids and numbers already added, in insertion order; addedCount marks
            // how many slots are filled.
            int[] addedIds = new int[numbers.length];
            String[] addedNumbers = new String[numbers.length];
            for (int index = 0; index < addedIds.length; index++) {
                addedIds[index] = -1;
            }
            int mode = settings.mode;
            int[] entryIds;
            String[] entryNumbers;
            // Modes 2 to 4 need a list of selected entries. Selected contacts are used when there
            // are any; otherwise the stored favorite numbers are used, each resolved to an id.
            if (mode == 2 || mode == 3 || mode == 4) {
                ArrayList<ContactEntry> entryList = settings.selectedContacts;
                if (entryList != null && entryList.size() > 0) {
                    ArrayList<ContactEntry> numberList = settings.selectedContacts;
                    if (numberList != null && numberList.size() != 0) {
                        entryNumbers = new String[numberList.size()];
                        for (int index = 0; index < numberList.size(); index++) {
                            entryNumbers[index] = numberList.get(index).number;
                        }
                    } else {
                        entryNumbers = null;
                    }
                    ArrayList<ContactEntry> idList = settings.selectedContacts;
                    if (idList != null && idList.size() != 0) {
                        entryIds = new int[idList.size()];
                        for (int index = 0; index < idList.size(); index++) {
                            ContactEntry contactEntry = idList.get(index);
                            // Entries that are not plain contacts get id -1, so the id checks
                            // never match them.
                            entryIds[index] = contactEntry.type == 0 ? contactEntry.contactId : -1;
                        }
                    } else {
                        entryIds = null;
                    }
                } else {
                    String favoriteNumbers = settings.favoriteNumbers;
                    if (favoriteNumbers != null && favoriteNumbers.length() > 0) {
                        entryNumbers = settings.favoriteNumbers.split("[;]");
                        if (entryNumbers != null && entryNumbers.length != 0) {
                            entryIds = new int[entryNumbers.length];
                            for (int index = 0; index < entryNumbers.length; index++) {
                                // Each favorite number costs one contact lookup query.
                                entryIds[index] = getContactId(context, entryNumbers[index]);
                            }
                        } else {
                            entryIds = null;
                        }
                    } else {
                        entryNumbers = null;
                        entryIds = null;
                    }
                }
            } else {
                entryNumbers = null;
                entryIds = null;
            }
            int addedCount = 0;
            int position = 0;
            int favoriteEnd = 0;
            int favoriteIndex = 0;
            int contactColor = 0;
            int color = -1;
            // position advances for every number, including skipped ones, so each number keeps its
            // own color. For example, if the third number is skipped, the fourth still reads
            // colorValues[3].
            for (int index = 0; index < numbers.length; index++) {
                String number = numbers[index];
                int contactId = getContactId(context, number);
                // A limit of -1 makes containsId scan the whole entry array.
                boolean isEntry = entryIds != null ? containsId(entryIds, contactId, -1) : false;
                boolean include = true;
                if (settings.starredOnly) {
                    boolean starred = false;
                    if (starredIds != null) {
                        for (int starredId : starredIds) {
                            if (starredId == contactId) {
                                starred = true;
                                break;
                            }
                        }
                    }
                    // Starred-only mode keeps a number if its contact is starred or it is one of
                    // the selected entries.
                    include = starred || isEntry;
                }
                if (include) {
                    int currentMode = settings.mode;
                    // Unknown numbers are kept only with showUnknown. Outside modes 1 to 3, a
                    // second number of an already added contact is dropped; for example, two
                    // numbers of contact 42 yield one item. Only the filled slots of addedIds are
                    // checked.
                    if ((contactId >= 0 || settings.showUnknown) && (!containsId(addedIds, contactId, addedCount) || currentMode == 1 || currentMode == 2 || currentMode == 3)) {
                        // In modes 2 and 3 with an entry list, a number is kept only if it matches
                        // a selected number by its last nine digits.
                        if (currentMode != 2 && currentMode != 3 || entryIds == null || containsNumber(entryNumbers, number)) {
                            try {
                                // Without a colors list the previous color carries over. A bad or
                                // missing value, including an index past the list's end, gives -1.
                                color = colorValues != null ? Integer.valueOf(colorValues[position]).intValue() : color;
                            } catch (Exception e) {
                                color = -1;
                            }
                            if (contactColorValues != null) {
                                try {
                                    contactColor = Integer.valueOf(contactColorValues[position]);
                                } catch (Exception e) {
                                    contactColor = -1;
                                }
                            }
                            int insertAt;
                            // In mode 4 entries found in the list are moved to the front
                            if (settings.mode == 4 && contactId != -1 && entryIds != null && entryIds.length > 0 && containsId(entryIds, contactId, -1)) {
                                favoriteEnd = favoriteIndex + 1;
                                insertAt = favoriteIndex;
                                favoriteIndex = favoriteEnd;
                            } else {
                                insertAt = -1;
                            }
                            ContactItem contactItem = new ContactItem(number, contactId, color, contactColor);
                            if (insertAt == -1) {
                                insertAt = items.size();
                            }
                            items.add(insertAt, contactItem);
                            addedIds[addedCount] = contactId;
                            addedNumbers[addedCount] = number;
                            addedCount++;
                        }
                    }
                }
                position++;
            }
            int listMode = settings.mode;
            // Selected entries missing from the recent list are added. Mode 3 checks by number and
            // appends them at the end; mode 4 checks by id and inserts them right after the front
            // block, in entry order.
            if ((listMode == 3 || listMode == 4) && entryIds != null && entryIds.length > 0) {
                for (int index = 0; index < entryIds.length; index++) {
                    int entryId = entryIds[index];
                    if ((entryId >= 0 || settings.showUnknown) && ((!containsNumber(addedNumbers, entryNumbers[index]) && settings.mode == 3) || (!containsId(addedIds, entryId, -1) && settings.mode == 4))) {
                        ContactItem contactItem2 = new ContactItem(entryNumbers[index], entryId, settings.defaultColor, 0);
                        int insertMode = settings.mode;
                        if (insertMode != 3) {
                            if (insertMode == 4) {
                                items.add(favoriteEnd, contactItem2);
                                favoriteEnd++;
                            }
                        } else {
                            items.add(contactItem2);
                        }
                    }
                }
            }
            int entryMode = settings.mode;
            // For modes 0 to 4, the selected entries are inserted at the front in their own order.
            // Mode 1 inserts all of them. The other modes skip plain contacts (type 0), since
            // those were handled by the number matching above.
            if (entryMode == 1 || (entryMode >= 0 && entryMode <= 4)) {
                ArrayList<ContactEntry> entryList = settings.selectedContacts;
                if (entryList != null && entryList.size() > 0) {
                    int insertAt = 0;
                    for (ContactEntry contactEntry : settings.selectedContacts) {
                        if (settings.mode != 1 && contactEntry.type == 0) {
                            continue;
                        }
                        ContactItem contactItem3 = new ContactItem(contactEntry.number, contactEntry.contactId, settings.defaultColor, 0);
                        contactItem3.entry = contactEntry;
                        items.add(insertAt, contactItem3);
                        insertAt++;
                    }
                }
            }
        }
        // The current lists are stored, and the unlock state is saved with the settings.
        syncSettings(context, true);
        settings.fullVersion = MainWidgetProvider.itemClickInitialized;
        settings.save(context);
    }

    /** Copies the stored lists from the settings, or stores the current ones. */
    public final void syncSettings(Context context, boolean update) {
        // There are three cases. No lists and no update restores the stored lists. Lists present
        // stores them and saves. No lists with an update changes nothing.
        if (settings != null) {
            if (contacts == null && !update) {
                contacts = settings.contacts;
                colors = settings.colors;
                contactColors = settings.contactColors;
            } else if (contacts != null) {
                settings.contacts = contacts;
                settings.colors = colors;
                settings.contactColors = contactColors;
                settings.save(context);
            }
        }
    }

    /** Looks for the id among the first entries of the array, up to the given limit. */
    public static boolean containsId(int[] ids, int id, int limit) {
        // -1 is treated as "no contact" and is never found.
        if (id == -1) {
            return false;
        }
        boolean found = false;
        // The scan stops at index limit, so with ids {5, 7, 9}, limit 2 and id 9, the result is
        // false. A negative limit never stops it early.
        for (int index = 0; index < ids.length && index != limit && !found; index++) {
            if (ids[index] == id && id != -1) {
                found = true;
            }
        }
        return found;
    }

    @Override
    public final void onDestroy() {
    }

    @Override
    public final int getCount() {
        int size = items.size();
        // A maxItems of 0 or less means no cap. For example, 30 items with maxItems 24 show 24.
        return (settings.maxItems <= 0 || size <= settings.maxItems) ? size : settings.maxItems;
    }
}
