package app.contacts.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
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

/**
 * kind selects behaviour: 0 toggles a contact row, 1 handles picker buttons, 2 closes the detail
 * view, 3 shows numbers for a row, and anything else handles MainActivity buttons. The host is
 * cast accordingly, so it must be a ContactPicker for 0 to 3 and a MainActivity otherwise.
 */
public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Activity host;

    public ClickHandler(Activity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                // The view tag holds the row position in contacts.
                int intValue = ((Integer) view.getTag()).intValue();
                ContactPicker contactPicker = (ContactPicker) host;
                ArrayList<ContactEntry> arrayList = contactPicker.contacts;
                if (arrayList != null) {
                    ContactEntry contactEntry = arrayList.get(intValue);
                    // Only taps on the row background toggle selection.
                    if (view.getId() == R.id.itemback) {
                        boolean selected = !contactEntry.selected;
                        contactEntry.selected = selected;
                        ((CheckBox) view.findViewById(R.id.contactchecked)).setChecked(selected);
                        WidgetData widgetData = contactPicker.widgetData;
                        // Already-known entries get checked set to the inverse of the new
                        // selection. Unknown entries are added only when selected, so deselecting
                        // an unknown entry changes nothing.
                        boolean z = !contactEntry.selected;
                        if (widgetData.selectedContacts == null) {
                            widgetData.selectedContacts = new ArrayList<>();
                        }
                        ContactEntry findEntry = widgetData.findSelected(contactEntry);
                        if (findEntry == null) {
                            if (selected) {
                                widgetData.selectedContacts.add(contactEntry);
                            }
                        } else {
                            findEntry.checked = z;
                        }
                    }
                    return;
                }
                return;
            }
            case 1: {
                int id = view.getId();
                ContactPicker contactPicker2 = (ContactPicker) host;
                if (id == R.id.addcontactsbutton) {
                    Intent intent = new Intent();
                    ContactAdapter contactAdapter = contactPicker2.adapter;
                    ArrayList<PickedContact> pickedContacts = new ArrayList<>();
                    int i2 = 0;
                    while (true) {
                        ArrayList selectedIds = contactAdapter.selectedIds;
                        if (i2 >= selectedIds.size()) {
                            break;
                        }
                        // Selected ids are stored as decimal strings.
                        int contactId = (int) Long.parseLong((String) selectedIds.get(i2));
                        Uri uri = ContactsContract.Contacts.CONTENT_URI;
                        String[] projection = {"_id", "display_name"};
                        String selection = "_id=" + contactId;
                        Cursor nameCursor = contactAdapter.resolver.query(uri, projection, selection, null, null);
                        String displayName;
                        if (nameCursor != null) {
                            try {
                                displayName = nameCursor.moveToNext() ? WidgetUtils.getStringColumn(nameCursor, "display_name") : null;
                            } finally {
                                nameCursor.close();
                            }
                        } else {
                            displayName = null;
                        }
                        // Contacts whose name lookup finds no row are dropped.
                        if (displayName != null) {
                            PickedContact pickedContact = new PickedContact();
                            pickedContact.id = contactId;
                            Color.rgb(255, 255, 255);
                            pickedContacts.add(pickedContact);
                        }
                        i2++;
                    }
                    String str2 = "";
                    for (PickedContact pickedContact : pickedContacts) {
                        int pickedId = pickedContact.id;
                        ContactPicker context = contactPicker2.context;
                        String number = null;
                        Cursor phoneCursor;
                        try {
                            // Sorting by is_super_primary DESC puts the default number first, and
                            // only that first row is used.
                            phoneCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                                    new String[]{"data1", "data3", "data2"},
                                    "mimetype='vnd.android.cursor.item/phone_v2' AND contact_id=" + pickedId, null,
                                    "is_super_primary DESC");
                        } catch (Exception e) {
                            // A failed query counts as no number for this contact.
                            phoneCursor = null;
                        }
                        if (phoneCursor != null) {
                            try {
                                if (phoneCursor.getCount() > 0) {
                                    phoneCursor.moveToNext();
                                    // Each entry reads "<type label>: <formatted number>".
                                    number = WidgetUtils.getPhoneLabel(context, WidgetUtils.getIntColumn(phoneCursor, "data2"), 0,
                                            WidgetUtils.getStringColumn(phoneCursor, "data3")) + ": "
                                            + WidgetUtils.formatPhoneNumber(WidgetUtils.getStringColumn(phoneCursor, "data1"), false);
                                }
                            } finally {
                                phoneCursor.close();
                            }
                        }
                        if (number != null) {
                            // Each number ends with ';', e.g. "Mobile: 555 0100;Work: 555 0199;".
                            // The result stays empty when no contact has a number.
                            str2 = str2 + number + ";";
                        }
                    }
                    intent.putExtra("NUMBER", str2);
                    // -1 is Activity.RESULT_OK.
                    contactPicker2.setResult(-1, intent);
                    contactPicker2.finish();
                } else if (id == R.id.closedetail) {
                    // Leaving the detail view drops the selection, reloads saved data and redraws
                    // rows so check states match it.
                    contactPicker2.setDetailVisible(false);
                    contactPicker2.widgetData.clearSelection();
                    contactPicker2.widgetData.load(contactPicker2.context);
                    contactPicker2.contactsList.invalidateViews();
                } else if (id == R.id.showselected) {
                    contactPicker2.populateNumbers(contactPicker2.mainLayout, -1, true);
                }
                return;
            }
            case 2: {
                ContactPicker contactPicker3 = (ContactPicker) host;
                contactPicker3.setDetailVisible(false);
                contactPicker3.widgetData.clearSelection();
                contactPicker3.widgetData.load(contactPicker3.context);
                contactPicker3.contactsList.invalidateViews();
                return;
            }
            case 3: {
                int intValue2 = ((Integer) view.getTag()).intValue();
                ContactPicker contactPicker4 = (ContactPicker) host;
                // The tag is the adapter position of the tapped row.
                contactPicker4.populateNumbers(contactPicker4.mainLayout, ((ContactEntry) contactPicker4.adapter.getItem(intValue2)).contactId, false);
                return;
            }
            default:
                int id2 = view.getId();
                MainActivity mainActivity = (MainActivity) host;
                if (id2 == R.id.addwidget) {
                    MainActivity mainActivity2 = mainActivity.activity;
                    // Widget pinning needs API 26; older platforms do nothing.
                    if (Build.VERSION.SDK_INT >= 26) {
                        AppWidgetManager appWidgetManager = (AppWidgetManager) CompatUtils.getAppWidgetManager(mainActivity2);
                        ComponentName componentName = new ComponentName(mainActivity2, (Class<?>) MainWidgetProvider.class);
                        if (appWidgetManager.isRequestPinAppWidgetSupported()) {
                            Intent intent2 = new Intent(mainActivity2, (Class<?>) MainWidgetProvider.class);
                            intent2.setAction("RECENTCONTACTSWIDGET.SHOWPREFS");
                            // 33554432 is PendingIntent.FLAG_MUTABLE. The SHOWPREFS broadcast goes
                            // to MainWidgetProvider once pinning goes ahead.
                            WidgetBroadcastHelper.requestPinWidget(appWidgetManager, componentName, PendingIntent.getBroadcast(mainActivity2, 1, intent2, 33554432));
                            return;
                        }
                        return;
                    }
                    return;
                } else if (id2 != R.id.appsettings) {
                    if (id2 == R.id.buyfull) {
                        mainActivity.connectBilling(mainActivity.activity);
                    } else if (id2 == R.id.installsnfirst) {
                        WidgetUtils.openUrl(mainActivity.activity, "market://details?id=com.meltara.smartnotify", false);
                    } else if (id2 == R.id.understand) {
                        mainActivity.finish();
                    } else {
                        // Remaining ids are offset by 1000 before being passed to openPreferences,
                        // e.g. id 1003 becomes 3.
                        WidgetUtils.openPreferences(mainActivity.activity, id2 - 1000);
                    }
                } else {
                    mainActivity.needsRecreate = true;
                    WidgetUtils.openPreferences(mainActivity.activity, 0);
                }
                return;
        }
    }
}
