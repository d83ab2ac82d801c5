/*
 * Lets the user pick phone numbers, e-mail addresses and other apps' contact rows for one
 * home-screen widget. onCreate reads the widget id and an optional semicolon-separated number list
 * from the intent, opens a name-sorted cursor over all contacts for a ContactAdapter list,
 * preselects contacts whose numbers match, and attaches a search watcher. populateNumbers builds
 * the detail list for one contact, or for the current selection, as draggable rows; a contact with
 * a single number is toggled at once instead. Selection state lives in widgetData and is saved and
 * persisted after a single toggle and when Back closes the detail view. populateNumbers relies on
 * mainLayout, inflater, widgetData and contactsList, which onCreate sets.
 */
package com.meltara.recentcontactswidget;

import app.contacts.ui.ClickHandler;
import app.contacts.ui.ContactAdapter;
import app.contacts.ui.ContactEntry;
import app.contacts.ui.ContactSearchWatcher;
import app.contacts.ui.DragStateHandler;
import app.contacts.ui.DragTouchListener;
import app.contacts.ui.ServiceGraph;
import app.contacts.ui.WidgetData;
import app.contacts.ui.WidgetUtils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;

public class ContactPicker extends Activity {
    /**
     * Cursor over every contact's _id and display_name, sorted by name. onCreate opens it and
     * hands it to the adapter, and onDestroy closes it.
     */
    public Cursor contactsCursor;
    public ContactAdapter adapter;
    /**
     * Points back at this same activity once onCreate runs, so the context.context reads in
     * populateNumbers resolve to the activity itself.
     */
    public ContactPicker context;
    /**
     * Raw NUMBER extra from the intent. onCreate splits it on ";" once to preselect contacts and
     * does not read it again.
     */
    public String numbers;
    /**
     * Read from the WIDGETID extra. A value of -1 makes onCreate finish. Otherwise it selects the
     * WidgetData to load and the widget that onDestroy updates.
     */
    public int widgetId;
    public ListView contactsList;
    public WidgetData widgetData;
    public LayoutInflater inflater;
    public LinearLayout mainLayout;
    /**
     * Entries currently shown in the detail list, in row order. Each row's tag is its position in
     * this list.
     */
    public ArrayList<ContactEntry> contacts;
    /**
     * Mirrors whether the detail container is shown. onKeyDown reads it to decide whether Back
     * only closes the detail view.
     */
    public boolean detailVisible;
    public boolean darkTheme;
    /**
     * Set by populateNumbers to fromSelectedList. When true, rows show contact names, drag handles
     * and photo or letter avatars instead of call icons.
     */
    public boolean showNames;
    public String searchText = "";
    /**
     * onCreate gives these three views buttonClickListener in one call.
     */
    public final int[] buttonIds = {R.id.addcontactsbutton, R.id.closedetail, R.id.showselected};

    // Click handler for contact number list items
    public final ClickHandler itemClickListener = new ClickHandler(this, 0);

    // Click handler for the add, close-detail and show-selected buttons
    public final ClickHandler buttonClickListener = new ClickHandler(this, 1);

    /**
     * Shows or hides the detail container, gives it a fresh ClickHandler each time it is shown,
     * and records the state in detailVisible. onCreate calls it with false before any list is
     * built.
     */
    public final void setDetailVisible(boolean visible) {
        View layout = this.mainLayout;
        int vis = visible ? View.VISIBLE : View.GONE;
        if (layout != null) {
            View detail = layout.findViewById(R.id.detailContainer);
            if (detail != null) detail.setVisibility(vis);
        }
        if (visible) {
            layout.findViewById(R.id.detailContainer).setOnClickListener(new ClickHandler(this, 2));
        }
        this.detailVisible = visible;
    }

    /**
     * Builds the detail rows either from a copy of the widget's current selection
     * (fromSelectedList) or from the contacts Data table for contactId. The result is stored in
     * contacts. No rows hides the detail view. One queried row is toggled directly. Otherwise, one
     * draggable row is inflated per entry into the ContactNumbers container inside view.
     */
    public final void populateNumbers(View view, int contactId, boolean fromSelectedList) {
        ContactPicker context = this;
        ContentResolver resolver;
        ArrayList<ContactEntry> entries;
        Cursor cursor;
        if (fromSelectedList) {
            // Each stored selection entry is copied field by field into a new ContactEntry with
            // selected forced to true, so the detail rows work on these copies rather than on the
            // objects in selectedContacts.
            entries = new ArrayList<>();
            for (ContactEntry picked : context.widgetData.selectedContacts) {
                ContactEntry copy = new ContactEntry();
                copy.number = picked.number;
                copy.type = picked.type;
                copy.packageName = picked.packageName;
                copy.mimeType = picked.mimeType;
                copy.dataId = picked.dataId;
                copy.contactId = picked.contactId;
                copy.name = picked.name;
                copy.detail = picked.detail;
                copy.selected = true;
                copy.label = picked.label;
                copy.phoneType = picked.phoneType;
                entries.add(copy);
            }
            context.contacts = entries;
        } else {
            entries = null;
            try {
                resolver = context.context.getContentResolver();
                // Selects this contact's rows whose data3 or data5 is non-empty, plus every e-mail
                // and phone row. The super-primary row comes first, so the default number is read
                // first. contactId is an int, so only digits and a sign enter the selection
                // string.
                cursor = resolver.query(ContactsContract.Data.CONTENT_URI, null,
                        "contact_id=" + contactId + " AND (data3<>'' OR (data5 <> '' OR mimetype='vnd.android.cursor.item/email_v2' OR mimetype='vnd.android.cursor.item/phone_v2'))",
                        null, "is_super_primary DESC");
                // entries is created only after the query returns. If the query throws, entries
                // stays null and cursor is null, so contacts becomes null and the detail view is
                // hidden.
                entries = new ArrayList<>();
            } catch (Exception ignored) {
                cursor = null;
            }
            if (cursor != null) {
                // A cursor with no rows leaves entries empty, which later hides the detail view.
                if (cursor.getCount() > 0) {
                    // Holds the normalize-with-true form of every number added so far. Two phone
                    // rows that normalize alike keep only the first, which by the sort order is
                    // the super-primary one.
                    ArrayList<String> seen = new ArrayList<>();
                    // Count of type 0 entries inserted so far. It is also the index where the next
                    // phone row goes.
                    int phoneCount = 0;
                    while (cursor.moveToNext()) {
                        ContactEntry entry;
                        String phone;
                        String normalized;
                        String mimeType;
                        // Email rows go straight into entries with type 1. entry is set to
                        // null so that the shared insert block below skips them.
                        if (WidgetUtils.getStringColumn(cursor, "mimetype").equals("vnd.android.cursor.item/email_v2")) {
                            // The e-mail's label comes from getPhoneLabel with type 1 and the
                            // row's data2 and data3, and the label doubles as the entry name. The
                            // address itself is the shown detail.
                            ContactEntry emailEntry = new ContactEntry();
                            emailEntry.number = WidgetUtils.getStringColumn(cursor, "data1");
                            emailEntry.phoneType = WidgetUtils.getIntColumn(cursor, "data2");
                            phone = WidgetUtils.getPhoneLabel(context.context,
                                    emailEntry.phoneType, 1, WidgetUtils.getStringColumn(cursor, "data3"));
                            emailEntry.label = phone;
                            emailEntry.detail = emailEntry.number;
                            emailEntry.name = phone;
                            emailEntry.type = 1;
                            emailEntry.contactId = WidgetUtils.getIntColumn(cursor, "contact_id");
                            if (context.widgetData.matchesSelection(emailEntry, false)) {
                                emailEntry.selected = true;
                            }
                            // indexOf compares with ContactEntry's equals, so an e-mail equal to
                            // one already listed is not added a second time.
                            if (entries.indexOf(emailEntry) == -1) {
                                entries.add(emailEntry);
                            }
                            entry = null;
                        } else {
                            String rawNumber = WidgetUtils.getStringColumn(cursor, "data1");
                            // Two forms are kept: number stores the form normalized with false; seen
                            // and the duplicate check use the form normalized with true.
                            normalized = WidgetUtils.normalizeNumbers(rawNumber, false);
                            phone = WidgetUtils.normalizeNumbers(rawNumber, true);
                            mimeType = WidgetUtils.getStringColumn(cursor, "mimetype");
                            String label = WidgetUtils.getStringColumn(cursor, "data3");
                            boolean validThirdParty = false;
                            // Rows from other apps (mimetypes starting with "vnd." or "com.")
                            // whose data3 does not look like a number get type 5.
                            if (mimeType != null && mimeType.startsWith("vnd.android.cursor.item/vnd.")
                                    || mimeType != null && mimeType.startsWith("vnd.android.cursor.item/com.")) {
                                if (!WidgetUtils.isPhoneNumber(label)) {
                                    validThirdParty = true;
                                }
                            }
                            int type = validThirdParty ? 5 : 0;
                            // A type 0 row is kept only if it is a phone_v2 row, its number
                            // looks like a phone number, and it is not a duplicate of a number
                            // already seen. Type 5 rows skip all of these checks.
                            if (type != 5 && (mimeType == null
                                    || !mimeType.equals("vnd.android.cursor.item/phone_v2")
                                    || !WidgetUtils.isPhoneNumber(rawNumber)
                                    || seen.contains(phone) || phone == null)) {
                                entry = null;
                            } else {
                                entry = new ContactEntry();
                                entry.number = normalized;
                                entry.phoneType = WidgetUtils.getIntColumn(cursor, "data2");
                                // A null data3 label falls back to the row's data4 column.
                                if (label == null) {
                                    label = WidgetUtils.getStringColumn(cursor, "data4");
                                }
                                // Phone rows show the formatted number, and type 5 rows show
                                // their data2 column. Any result that is null or shorter than 3
                                // characters falls back to the normalized number.
                                String detailText = type != 5
                                        ? WidgetUtils.formatPhoneNumber(entry.number, true)
                                        : WidgetUtils.getStringColumn(cursor, "data2");
                                entry.detail = detailText;
                                // For example, if formatting yields "12" or null, the row shows
                                // the normalized number instead.
                                if (detailText == null || detailText.length() < 3) {
                                    entry.detail = normalized;
                                }
                                entry.contactId = WidgetUtils.getIntColumn(cursor, "contact_id");
                                entry.label = label;
                                entry.name = label;
                                entry.type = type;
                                // packageName holds the account type, an app's package for its own rows.
                                // For type 5 rows it is later passed to getAppIcon to pick the row icon.
                                entry.packageName = WidgetUtils.getStringColumn(cursor, "account_type");
                                entry.mimeType = mimeType;
                                int idColumn = cursor.getColumnIndex("_id");
                                // dataId is the data row _id, or 0 if the column is missing.
                                entry.dataId = (int) (idColumn != -1 ? cursor.getLong(idColumn) : 0);
                                if (entry.mimeType != null) {
                                    String iconType = entry.mimeType;
                                    if (!iconType.equals("vnd.android.cursor.item/email_v2")
                                            && !iconType.equals("vnd.android.cursor.item/phone_v2")) {
                                        iconType.equals("vnd.android.cursor.item/organization");
                                    }
                                }
                            }
                        }
                        if (entry != null) {
                            // Type 5 rows also enter seen. Their number is normalized a second
                            // time with true, since number already holds the false form.
                            seen.add(WidgetUtils.normalizeNumbers(entry.number, true));
                            // Type 5 rows are appended at the end. Other phone rows go
                            // after the phones read before them and ahead of the e-mails, so the
                            // default number stays first.
                            int insertPos = entry.type == 5 ? entries.size() : phoneCount++;
                            if (context.widgetData.matchesSelection(entry, false)) {
                                entry.selected = true;
                            }
                            // For example, rows read as phone A, e-mail E, phone B, third-party T
                            // give [A], then [A,E], then B at index 1 for [A,B,E], then T at the
                            // end for [A,B,E,T].
                            entries.add(insertPos, entry);
                        }
                    }
                }
                cursor.close();
            }
            // Replaces contacts even when the query failed, in which case contacts becomes null.
            context.contacts = entries;
        }

        if (entries != null && entries.size() > 0) {
            // A single number is toggled directly without showing the detail list
            if (entries.size() == 1 && !fromSelectedList) {
                ContactEntry entry = entries.get(0);
                boolean wasSelected = entry.selected;
                entry.selected = !wasSelected;
                WidgetData wd = context.widgetData;
                // Creates the selection list on first use so the add below has a target.
                if (wd.selectedContacts == null) wd.selectedContacts = new ArrayList<>();
                ContactEntry found = wd.findSelected(entry);
                if (found == null) {
                    if (!wasSelected) {
                        wd.selectedContacts.add(entry);
                    }
                } else {
                    found.checked = wasSelected;
                }
                context.widgetData.save();
                context.widgetData.persist(context.context);
                context.contactsList.invalidateViews();
                return;
            }
            // Set before the loop because every row's name, drag handle and icon choice below
            // depend on it.
            context.showNames = fromSelectedList;
            DragLinearLayout contactContainer = view.findViewById(R.id.ContactNumbers);
            // Clears the rows of the previously shown contact before the new ones are inflated.
            contactContainer.removeAllViews();

            int index = 0;
            ContactEntry entry;
            for (Iterator iterator = entries.iterator(); iterator.hasNext(); index++) {
                boolean isNameVisible;
                entry = (ContactEntry) iterator.next();
                LayoutInflater inf = inflater;
                View row = inf.inflate(R.layout.item_contact_number, null);
                View itemBack = row.findViewById(R.id.itemback);
                WidgetUtils.setOnClickListeners(row, new int[]{R.id.itemback}, itemClickListener);
                itemBack.setBackgroundResource(darkTheme ? R.drawable.item_button_dark : R.drawable.item_button_light);
                // The tag is the row's position in entries, the same list just stored in contacts,
                // so a click on the row can be mapped back to its entry.
                itemBack.setTag(index);
                String tagLabel = WidgetUtils.getPhoneLabel(context.context,
                        entry.phoneType, entry.type, entry.label);
                WidgetUtils.setTextOrHide(row, R.id.itemNumber, entry.detail);
                WidgetUtils.setTextOrHide(row, R.id.itemNumberType, tagLabel);
                ((CheckBox) row.findViewById(R.id.contactchecked)).setChecked(entry.selected);
                String name;
                if (context.showNames) {
                    Context ctx = context.context;
                    String name2 = "";
                    // Each row looks up its own contact's display name by id, because the selected
                    // list can hold numbers from many contacts. A failed query or no row leaves
                    // the name empty.
                    Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, entry.contactId);
                    Cursor nameCursor;
                    try {
                        nameCursor = ctx.getContentResolver().query(contactUri, new String[]{"display_name"},
                                null, null, null);
                    } catch (Exception ignored) {
                        nameCursor = null;
                    }
                    // The finally block closes the name cursor even if reading the column throws.
                    try {
                        if (nameCursor != null && nameCursor.moveToFirst()) {
                            name2 = WidgetUtils.getStringColumn(nameCursor, "display_name");
                        }
                    } finally {
                        if (nameCursor != null) nameCursor.close();
                    }
                    WidgetUtils.setTextOrHide(row, R.id.itemName, name2);
                    name = name2;
                    // The tints are opaque greys: light on the dark theme, dark on the light theme.
                    int tintColor = darkTheme ? 0xFFD0D0D0 : 0xFF404040;
                    ImageView dragIcon = row.findViewById(R.id.dragbutton);
                    if (dragIcon != null) {
                        dragIcon.setImageResource(R.drawable.baseline_drag_handle_white_24dp);
                        if (tintColor != 0) {
                            dragIcon.setImageTintMode(PorterDuff.Mode.SRC_ATOP);
                            dragIcon.setImageTintList(ColorStateList.valueOf(tintColor));
                        }
                    }
                } else {
                    View dragButton = row.findViewById(R.id.dragbutton);
                    if (dragButton != null) dragButton.setVisibility(View.GONE);
                    name = null;
                }
                if (context.showNames) {
                    isNameVisible = true;
                } else {
                    isNameVisible = false;
                }
                View nameView = row.findViewById(R.id.itemName);
                if (nameView != null) nameView.setVisibility(isNameVisible ? View.VISIBLE : View.GONE);
                Bitmap bitmap = null;
                // Only type 5 rows with an account type try an app icon. If none comes back, the
                // code falls through to the resource and avatar choices below.
                if (entry.type == 5 && entry.packageName != null) {
                    bitmap = WidgetUtils.getAppIcon(context.context, entry.packageName);
                }
                ImageView icon = row.findViewById(R.id.itemicon);
                if (icon != null) {
                    if (bitmap != null) {
                        icon.setImageBitmap(bitmap);
                    } else {
                        // Icon choice: a call icon for phones when names are hidden, and a mail
                        // icon for emails. Phones with names shown use the contact photo or a
                        // coloured text avatar. Other type values get no resource.
                        int iconRes = -1;
                        int type = entry.type;
                        if (type == 0) {
                            if (!context.showNames) iconRes = R.drawable.callicon;
                        } else if (type == 1) {
                            iconRes = R.drawable.mail;
                        }
                        if (iconRes != -1) {
                            Bitmap bm = BitmapFactory.decodeResource(context.context.getResources(), iconRes);
                            bitmap = WidgetUtils.scaleToSquare(bm, context.widgetData.iconSize);
                        } else if (type == 0 && context.showNames) {
                            // With names shown, a phone row prefers the contact's photo. Only when
                            // there is none is a letter avatar drawn in a colour taken from the
                            // contact id.
                            bitmap = WidgetUtils.getContactPhoto(context.context, entry.contactId);
                            if (bitmap == null) {
                                WidgetData widgetData = context.widgetData;
                                Context ctx = context.context;
                                int id2 = entry.contactId;
                                // Grey is used when the contact id is negative.
                                int nameColor = 0xFF808080;
                                if (id2 >= 0) {
                                    // A non-negative id maps to colour 0..9. For example, contact
                                    // 1234 uses COLORS[4].
                                    int colorIdx = id2 % 10;
                                    if (colorIdx >= 11) colorIdx = 0;
                                    nameColor = ctx.getResources().getColor(WidgetData.COLORS[colorIdx]);
                                }
                                String contactName = WidgetUtils.getContactName(context.context, entry.contactId);
                                // The avatar text comes from stripPrefix applied to the display
                                // name read above and the name from getContactName, and it is
                                // drawn at the widget's iconSize.
                                String nameStr = WidgetUtils.stripPrefix(name, contactName);
                                bitmap = widgetData.createLetterBitmap(nameColor, nameStr, context.widgetData.iconSize);
                            }
                        }
                        WidgetData widgetData2 = context.widgetData;
                        // Whatever bitmap was chosen is passed through the widget's configured
                        // shape before being shown.
                        icon.setImageBitmap(widgetData2.applyShape(bitmap, widgetData2.shape, true));
                    }
                }
                View dragHandle = row.findViewById(R.id.dragbutton);
                // The row is added before the handle check, so the parent test below sees it
                // inside the container.
                contactContainer.addView(row);
                if (dragHandle == null) throw new IllegalArgumentException("Draggable children and their drag handles must not be null.");
                if (contactContainer == row.getParent()) {
                    // The touch listener goes on the drag handle only, and a DragStateHandler is
                    // registered under the row's child index. Because the container was cleared
                    // and rows are appended in order, that index equals the entry's position.
                    dragHandle.setOnTouchListener(new DragTouchListener(contactContainer, row));
                    int index2 = contactContainer.indexOfChild(row);
                    contactContainer.draggableChildren.put(index2, new DragStateHandler());
                } else {
                    Log.e("DragLinearLayout", row + " is not a child, cannot make draggable.");
                }
            }
            // The scroll view and the ServiceGraph swap listener are attached once, after all rows
            // are in place.
            contactContainer.setContainerScrollView(context.mainLayout.findViewById(R.id.scrollview));
            contactContainer.setOnViewSwapListener(new ServiceGraph(context));
            context.mainLayout.findViewById(R.id.detailArea).setBackgroundResource(darkTheme ? R.drawable.smartselect_button_dark : R.drawable.smartselect_button_light);
            // The detail area is themed to match the main list and made non-clickable before the
            // view is shown.
            context.mainLayout.findViewById(R.id.detailArea).setClickable(false);
            context.setDetailVisible(true);
        } else {
            // Reached when the query failed, found nothing, or the selection was empty.
            context.setDetailVisible(false);
        }
        // Redraws the contact list so its rows reflect any selection changes.
        context.contactsList.invalidateViews();
    }

    /**
     * Builds the picker window: theme, contact cursor and adapter, intent extras, WidgetData for
     * the widget id, preselection from the NUMBER extra, then the list adapter and search watcher.
     * It finishes early if the contact query throws or the widget id is -1.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        // Window features must be requested before any content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        this.darkTheme = WidgetUtils.isDarkTheme(this);
        // The theme is chosen from isDarkTheme and applied before setContentView, so the inflated
        // layout uses it.
        this.setTheme(this.darkTheme ? R.style.PopupWindowDark : R.style.PopupWindow);
        ContentResolver contentResolver = this.getContentResolver();
        this.setContentView(R.layout.window_contactpicker);
        this.context = this;
        this.inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mainLayout = this.findViewById(R.id.mainlayout);
        // The detail view starts hidden. This also sets detailVisible to false before any key can
        // be handled.
        this.setDetailVisible(false);
        this.contactsList = this.findViewById(R.id.contactslist);
        ListView contactlist = this.contactsList;
        if (contactlist != null) {
            contactlist.setCacheColorHint(Color.parseColor("#00000000"));
            this.contactsList.setDivider(null);
            WidgetUtils.setOnClickListeners(this.mainLayout, buttonIds, this.buttonClickListener);
            String sortOrder = "display_name COLLATE LOCALIZED ASC";
            try {
                this.contactsCursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, new String[]{"_id", "display_name"}, null, null, sortOrder);
            } catch (Exception e) {
                // Without the contact cursor there is nothing to list, so the activity ends and
                // returns before the adapter is created.
                this.finish();
                return;
            }
            this.adapter = new ContactAdapter(this, this.contactsCursor);
            ContactAdapter adapter = this.adapter;
            adapter.darkTheme = darkTheme;
            this.mainLayout.findViewById(R.id.middlelayout).setBackgroundResource(darkTheme ? R.drawable.smartselect_button_dark : R.drawable.smartselect_button_light);
            // Rows of the main list report selection through a ClickHandler built with mode 3.
            this.adapter.selectListener = new ClickHandler(this, 3);
            this.numbers = null;
            Intent intent = this.getIntent();
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    this.numbers = extras.getString("NUMBER");
                    this.widgetId = extras.getInt("WIDGETID", -1);
                }
            }
            if (this.widgetId == -1) {
                // The rest of the setup is skipped, so widgetData and the list adapter are never
                // set in this case.
                finish();
            } else {
                this.widgetData = new WidgetData(this.context, this.widgetId, false);
                adapter = this.adapter;
                adapter.widgetData = this.widgetData;
                if (this.numbers != null) {
                    if (this.numbers.length() > 0) {
                        // Resolve each passed number to a contact id and preselect it
                        for (String key : this.numbers.split(";")) {
                            ContactAdapter contactAdapter = adapter;
                            Context context = contactAdapter.context;
                            int id = -1;
                            if (key != null && key.length() != 0) {
                                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                                        Uri.encode(key));
                                Cursor cursor;
                                try {
                                    cursor = context.getContentResolver().query(uri, new String[]{"_id"}, null, null, null);
                                } catch (Exception e) {
                                    cursor = null;
                                }
                                if (cursor != null && cursor.getCount() > 0) {
                                    try {
                                        if (cursor.moveToNext()) {
                                            id = WidgetUtils.getIntColumn(cursor, "_id");
                                        }
                                    } catch (Exception e) {
                                        id = -1;
                                    }
                                }
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                            if (id >= 0) {
                                String theId = Long.toString(id);
                                contactAdapter.selectedIds.add(theId);
                            }
                        }
                    }
                }

                // The adapter is attached only after selectedIds is filled, so the first drawing
                // already shows the preselected contacts.
                this.contactsList.setAdapter(adapter);

                EditText editText = findViewById(R.id.search);
                // Search text changes go to a ContactSearchWatcher holding this activity.
                editText.addTextChangedListener(new ContactSearchWatcher(this));
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public final void onDestroy() {
        if (this.contactsCursor != null)
            this.contactsCursor.close();
        WidgetUtils.sendWidgetUpdate(this.context, this.widgetId, true);
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open detail view, saving the selection,
        // and consumes the event. Only a second Back leaves the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.detailVisible) {
            setDetailVisible(false);
            // save runs before persist, the same order used by the single-number toggle in
            // populateNumbers.
            widgetData.save();
            widgetData.persist(context);
            contactsList.invalidateViews();
            return true;
        } else {
            // Leaving by Back hands a result, so the settings screen reads the stored picks back.
            if (keyCode == KeyEvent.KEYCODE_BACK) setResult(RESULT_OK, new Intent());
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Pause and resume hold no state here. The selection is written in onKeyDown and in the
     * single-number toggle.
     */
    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

}
