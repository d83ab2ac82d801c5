/*
 * Handles clicks on settings entries by preference key. Known keys open a store page, the contact
 * picker, the preview, the main activity's purchase path, or a document-tree picker for saving or
 * reading a backup. Keys that start with market:, mailto: or http are opened as URLs. The method
 * returns true when it handles the click, and false for a null key, an unknown key or save.
 */
package app.contacts.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;

import com.meltara.recentcontactswidget.ContactPicker;
import com.meltara.recentcontactswidget.MainActivity;
import com.meltara.recentcontactswidget.MainWidgetProvider;
import com.meltara.recentcontactswidget.Preferences;
import com.meltara.recentcontactswidget.Preview;

public final class PreferenceClickHandler implements Preference.OnPreferenceClickListener {
    public final Preferences preferences;

    public PreferenceClickHandler(Preferences prefs) {
        this.preferences = prefs;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if (key == null) return false;

        Preferences prefs = this.preferences;

        // save does not return here. It fails every later test and ends with a false result after
        // saving.
        if (key.equals("save")) prefs.saveAndFinish();

        if (key.equals("installsn")) {
            WidgetUtils.openUrl(prefs.settingsActivity, "market://details?id=com.meltara.smartnotify", false);
            return true;
        }
        if (key.equals("selectcontacts")) {
            Intent intent1 = new Intent(prefs, ContactPicker.class);
            SharedPreferences widgetPrefs = prefs.widgetPrefs;
            // The picker gets the stored numbers (an empty string when there are no widget prefs)
            // and the widget id. copyPreferences runs on the default and widget prefs first, and
            // the result arrives under request code 1.
            intent1.putExtra("NUMBER", widgetPrefs != null ? widgetPrefs.getString("numbers", "") : "");
            intent1.putExtra("WIDGETID", prefs.widgetId);
            if (widgetPrefs != null) Preferences.copyPreferences(prefs.defaultPrefs, widgetPrefs);
            prefs.startActivityForResult(intent1, 1);
            return true;
        }
        if (key.equals("preview")) {
            // Preview needs widget prefs; without them the click is consumed but nothing opens.
            if (prefs.widgetPrefs == null) return true;
            Preferences.copyPreferences(prefs.defaultPrefs, prefs.widgetPrefs);
            Intent intent1 = new Intent(prefs, Preview.class);
            intent1.putExtra("WIDGETID", prefs.widgetId);
            prefs.startActivityForResult(intent1, 0);
            return true;
        }
        if (key.equals("buyfull")) {
            Intent intent1 = new Intent(prefs.settingsActivity, MainActivity.class);
            // The BUY extra is passed to MainActivity in a new task, and a missing activity is
            // silently ignored.
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.putExtra("BUY", true);
            try { prefs.startActivity(intent1); } catch (ActivityNotFoundException ignored) {}
            return true;
        }
        if (key.startsWith("market:") || key.startsWith("mailto:") || key.startsWith("http")) {
            String s = preference.getKey();
            if (s != null) WidgetUtils.openUrl(prefs.settingsActivity, s, false);
        } else {
            // Request codes 15 for save and 16 for read tell the two tree picks apart in the
            // result. Reading also needs MainWidgetProvider.itemClickInitialized and otherwise
            // returns false.
            if (key.compareTo("backupsave") == 0) {
                Intent intent1 = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try { prefs.startActivityForResult(intent1, 15); } catch (Exception ignored) {}
            } else if (key.compareTo("backupread") == 0 && MainWidgetProvider.itemClickInitialized) {
                Intent intent1 = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try { prefs.startActivityForResult(intent1, 16); } catch (Exception ignored) {}
            } else {
                return false;
            }
        }
        return true;
    }
}
