/*
 * Dispatches clicks for the contact picker and the main screen through one listener. The kind
 * fixed at construction picks the branch and the type the host activity is cast to: kinds 0 to 3
 * expect a ContactPicker, and any other value expects a MainActivity. Row clicks carry their list
 * position in the view tag, while button clicks are told apart by view id. In the picker, row taps
 * toggle selection in both the visible list and the widget data. The add button turns the
 * adapter's selected ids into a phone number string that is returned as the activity result.
 */
package app.contacts.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;

import com.meltara.recentcontactswidget.ContactPicker;
import com.meltara.recentcontactswidget.MainActivity;
import com.meltara.recentcontactswidget.MainWidgetProvider;
import com.meltara.recentcontactswidget.R;

import java.util.ArrayList;

public final class ClickHandler implements View.OnClickListener {
    /**
     * Chosen per use: 0 is a row toggle, 1 the picker buttons, 2 a close control, 3 a row detail,
     * and anything else the main screen buttons.
     */
    public final int kind;
    public final Activity host;

    public ClickHandler(Activity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                // The tag must hold an Integer position into the picker's contacts list; a view
                // without a tag fails here.
                int position = (Integer) view.getTag();
                ContactPicker contactPicker = (ContactPicker) host;
                ArrayList<ContactEntry> contacts = contactPicker.contacts;
                // A null list means nothing is loaded yet, so the click is ignored.
                if (contacts != null) {
                    ContactEntry contactEntry = contacts.get(position);
                    // Only the row background toggles; other views using this listener change
                    // nothing.
                    if (view.getId() == R.id.itemback) {
                        boolean selected = !contactEntry.selected;
                        contactEntry.selected = selected;
                        ((CheckBox) view.findViewById(R.id.contactchecked)).setChecked(selected);
                        WidgetData widgetData = contactPicker.widgetData;
                        boolean deselected = !contactEntry.selected;
                        if (widgetData.selectedContacts == null) {
                            widgetData.selectedContacts = new ArrayList<>();
                        }
                        // If the widget's own selected list already has a match, the entry is not
                        // added again; its checked flag takes the inverse of the new selected
                        // state, so it becomes false right after selecting.
                        ContactEntry findEntry = widgetData.findSelected(contactEntry);
                        if (findEntry == null) {
                            // A new entry is added only when it is being selected; deselecting an
                            // entry the widget never held changes nothing there.
                            if (selected) {
                                widgetData.selectedContacts.add(contactEntry);
                            }
                        } else {
                            findEntry.checked = deselected;
                        }
                    }
                    return;
                }
                return;
            }
            case 1: {
                int id = view.getId();
                ContactPicker picker = (ContactPicker) host;
                if (id == R.id.addcontactsbutton) {
                    Intent intent = new Intent();
                    ContactAdapter contactAdapter = picker.adapter;
                    ArrayList<PickedContact> pickedContacts = new ArrayList<>();
                    int index = 0;
                    while (true) {
                        // Ids are strings, parsed to long and narrowed to int; a non-numeric id
                        // throws NumberFormatException out of the click.
                        ArrayList<String> selectedIds = contactAdapter.selectedIds;
                        if (index >= selectedIds.size()) {
                            break;
                        }
                        int contactId = (int) Long.parseLong(selectedIds.get(index));
                        Uri uri = ContactsContract.Contacts.CONTENT_URI;
                        String[] projection = {"_id", "display_name"};
                        String selection = "_id=" + contactId;
                        Cursor nameCursor = contactAdapter.resolver.query(uri, projection, selection, null, null);
                        String displayName;
                        if (nameCursor != null) {
                            try {
                                // Only the first matching row is read; an id with no contact row,
                                // or with a null name, gives no name.
                                displayName = nameCursor.moveToNext() ? WidgetUtils.getStringColumn(nameCursor, "display_name") : null;
                            } finally {
                                nameCursor.close();
                            }
                        } else {
                            displayName = null;
                        }
                        // Ids whose contact no longer resolves are dropped here, before any phone
                        // lookup.
                        if (displayName != null) {
                            PickedContact pickedContact = new PickedContact();
                            pickedContact.id = contactId;
                            pickedContacts.add(pickedContact);
                        }
                        index++;
                    }
                    String numbers = "";
                    for (PickedContact pickedContact : pickedContacts) {
                        int pickedId = pickedContact.id;
                        ContactPicker context = picker.context;
                        String number = null;
                        Cursor phoneCursor;
                        try {
                            // Phone rows are sorted with the super-primary number first, so
                            // reading one row picks the default number when one is set.
                            phoneCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                                    new String[]{"data1", "data3", "data2"},
                                    "mimetype='vnd.android.cursor.item/phone_v2' AND contact_id=" + pickedId, null,
                                    "is_super_primary DESC");
                        } catch (Exception e) {
                            // A failed query skips this contact instead of aborting the whole
                            // result.
                            phoneCursor = null;
                        }
                        if (phoneCursor != null) {
                            try {
                                if (phoneCursor.getCount() > 0) {
                                    phoneCursor.moveToNext();
                                    // Each part is the label, a colon and space, then the
                                    // formatted number; contacts with no phone rows add nothing.
                                    number = WidgetUtils.getPhoneLabel(context, WidgetUtils.getIntColumn(phoneCursor, "data2"), 0,
                                            WidgetUtils.getStringColumn(phoneCursor, "data3")) + ": "
                                            + WidgetUtils.formatPhoneNumber(WidgetUtils.getStringColumn(phoneCursor, "data1"), false);
                                }
                            } finally {
                                phoneCursor.close();
                            }
                        }
                        if (number != null) {
                            // Every kept number ends with a semicolon, so two contacts give "A:
                            // 1;B: 2;" and none gives the empty string.
                            numbers = numbers + number + ";";
                        }
                    }
                    // The caller reads the joined numbers from the NUMBER extra.
                    intent.putExtra("NUMBER", numbers);
                    picker.setResult(Activity.RESULT_OK, intent);
                    picker.finish();
                } else if (id == R.id.closedetail) {
                    // Hiding the detail view, clearing the selection, reloading the widget data
                    // and redrawing the list run in this order; case 2 repeats the same steps.
                    picker.setDetailVisible(false);
                    picker.widgetData.clearSelection();
                    picker.widgetData.load(picker.context);
                    picker.contactsList.invalidateViews();
                } else if (id == R.id.showselected) {
                    // Passes -1 in place of a contact id and true, where row taps in case 3 pass
                    // the row's contact id and false.
                    picker.populateNumbers(picker.mainLayout, -1, true);
                }
                return;
            }
            case 2: {
                ContactPicker picker = (ContactPicker) host;
                // Same steps, in the same order, as the closedetail button in case 1.
                picker.setDetailVisible(false);
                picker.widgetData.clearSelection();
                picker.widgetData.load(picker.context);
                picker.contactsList.invalidateViews();
                return;
            }
            case 3: {
                int position = (Integer) view.getTag();
                ContactPicker picker = (ContactPicker) host;
                // The tag is an adapter position, and the contact id comes from the adapter's item
                // rather than the picker's contacts list.
                picker.populateNumbers(picker.mainLayout, ((ContactEntry) picker.adapter.getItem(position)).contactId, false);
                return;
            }
            default:
                int id = view.getId();
                MainActivity mainActivity = (MainActivity) host;
                if (id == R.id.addwidget) {
                    MainActivity activity = mainActivity.activity;
                    // Pinning needs API 26; on older devices, or when the launcher cannot pin
                    // widgets, the click does nothing.
                    if (Build.VERSION.SDK_INT >= 26) {
                        AppWidgetManager appWidgetManager = (AppWidgetManager) CompatUtils.getAppWidgetManager(activity);
                        ComponentName componentName = new ComponentName(activity, MainWidgetProvider.class);
                        if (appWidgetManager.isRequestPinAppWidgetSupported()) {
                            Intent intent = new Intent(activity, MainWidgetProvider.class);
                            intent.setAction("RECENTCONTACTSWIDGET.SHOWPREFS");
                            // The SHOWPREFS broadcast goes to MainWidgetProvider once pinning goes
                            // ahead.
                            WidgetBroadcastHelper.requestPinWidget(appWidgetManager, componentName, PendingIntent.getBroadcast(activity, 1, intent, PendingIntent.FLAG_MUTABLE));
                            return;
                        }
                        return;
                    }
                    return;
                } else if (id != R.id.appsettings) {
                    if (id == R.id.buyfull) {
                        mainActivity.connectBilling(mainActivity.activity);
                    } else if (id == R.id.installsnfirst) {
                        WidgetUtils.openUrl(mainActivity.activity, "market://details?id=com.meltara.smartnotify", false);
                    } else if (id == R.id.understand) {
                        mainActivity.finish();
                    } else {
                        // Ids other than the named buttons map to preference pages by subtracting
                        // 1000, so a view id of 1003 opens page 3.
                        WidgetUtils.openPreferences(mainActivity.activity, id - 1000);
                    }
                } else {
                    // Only the settings button sets needsRecreate, and it then opens page 0.
                    mainActivity.needsRecreate = true;
                    WidgetUtils.openPreferences(mainActivity.activity, 0);
                }
                return;
        }
    }
}
