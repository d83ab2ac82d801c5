/*
 * Settings screen for a recent-contacts widget: onCreate copies the widget's own preference file,
 * named WIDGETPREFS- plus the widget id, into the default shared preferences, which the preference
 * screens edit, and saveAndFinish copies them back, returns the widget id with RESULT_OK and asks
 * the widget to update. updateEnabledState walks the preference tree, disabling keys by the
 * MainWidgetProvider.itemClickInitialized flag, attaching the shared click handler and filling
 * summaries through updateSummary and formatValue. onActivityResult writes the default preferences
 * to a chosen backup file as one serialized map, or reads such a map back through a stream limited
 * to a few value classes.
 */
package com.meltara.recentcontactswidget;

import app.contacts.ui.CompatUtils;
import app.contacts.ui.PreferenceClickHandler;
import app.contacts.ui.PreferenceChangeListener;
import app.contacts.ui.WidgetUtils;
import app.contacts.ui.WidgetData;

import app.contacts.storage.UriHolder;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Map;

public class Preferences
    extends PreferenceActivity {

    /**
     * Points at this activity once onCreate runs; it is handed to PreferenceChangeListener and
     * used for the companion-app check and the renderer reload.
     */
    public Preferences settingsActivity;
    /**
     * Per-widget store named WIDGETPREFS- plus the widget id; apart from the OWN flag, it changes
     * only when saveAndFinish copies the working preferences over it.
     */
    public SharedPreferences widgetPrefs;
    /**
     * Working copy that the preference screens read and write; onCreate fills it from widgetPrefs,
     * and the backup code saves and restores it.
     */
    public SharedPreferences defaultPrefs;
    public WidgetData renderer;
    public int widgetId;

    /**
     * One handler instance is attached to every leaf preference except ColorPickerPreference in
     * updateEnabledState.
     */
    public final PreferenceClickHandler clickHandler = new PreferenceClickHandler(this);
    /**
     * onResume refreshes the summaries of these keys before it walks the whole tree.
     */
    public final String[] widgetKeys = {
        "transparency", "language"
    };

    public PreferenceChangeListener changeListener;
    public static final String[] REQUIRED_PERMISSIONS = {
        Manifest.permission.READ_CONTACTS,
        Manifest.permission.CALL_PHONE,};

    /**
     * Keys in this list are disabled, and their summary is replaced by the onlyinfullversion text,
     * whenever MainWidgetProvider.itemClickInitialized is false.
     */
    public static final String[] FULL_VERSION_KEYS = {
        "textsize",
        "contactsize",
        "limitcontacts",
        "disablesettings",
        "backupread",
        "shadowcolor",
        "shadowsize",
    };
    
    public static final String[] FULL_ONLY_EXEMPT_KEYS = {
    };
    
    /**
     * Keys here are disabled whenever MainWidgetProvider.itemClickInitialized is true.
     */
    public static final String[] BUY_KEYS = {
        "buyfull"
    };

    /**
     * Parallel to SUFFIX_FORMAT_IDS: the key at index i is formatted with the string resource at
     * the same index, so both arrays must keep the same length and order; for example, days at
     * index 1 pairs with R.string.prefsdays.
     */
    public static final String[] SUFFIX_KEYS = {
        "transparency", "days", "imagepadding", "bordersize",
        "textsize", "roundcorners", "shadowsize"
    };

    public static final int[] SUFFIX_FORMAT_IDS = {
        R.string.prefspercents, R.string.prefsdays, R.string.prefsdp, R.string.prefsdp,
        R.string.prefsdp, R.string.prefsdp, R.string.prefsdp
    };

    public static void copyPreferences(SharedPreferences src, SharedPreferences dst) {
        // Replace all values of dst with those of src
        SharedPreferences.Editor editor = dst.edit();
        // The clear is staged in the same editor as the puts, so one commit replaces the whole
        // content and keys absent from src disappear from dst.
        editor.clear();
        // Only String, Integer, Long, Float and Boolean values are copied; any other value type,
        // such as a string set, is dropped.
        for (Map.Entry<String,?> entry : src.getAll().entrySet()) {
            Object v = entry.getValue();
            String k = entry.getKey();
            if (v instanceof String) {
                editor.putString(k, (String)v);
            } else if (v instanceof Integer) {
                editor.putInt(k, (Integer)v);
            } else if (v instanceof Long) {
                editor.putLong(k, (Long)v);
            } else if (v instanceof Float) {
                editor.putFloat(k, (Float)v);
            } else if (v instanceof Boolean) {
                editor.putBoolean(k, (Boolean)v);
            }
        }
        // commit writes synchronously, so callers can rely on dst holding the new values once this
        // returns.
        editor.commit();
    }

    // Format value
    public static String formatValue(Preferences preferences, String key, String value) {
        // A null value yields an empty summary; a key found in SUFFIX_KEYS yields its paired
        // resource string formatted with the value as the argument; any other key returns the
        // value unchanged.
        String formatting = "";
        if (value == null) {
            return formatting;
        }
        for (int i = 0; i < SUFFIX_KEYS.length; ++i) {
            if (SUFFIX_KEYS[i].compareTo(key) == 0) {
                formatting = String.format(preferences.getResources().getString(SUFFIX_FORMAT_IDS[i]), value);
                return formatting;
            }
        }
        return value;
    }

    // Backup reader limited to the types stored in preferences
    private static ObjectInputStream openBackupStream(InputStream in) throws IOException {
        // Subclasses ObjectInputStream so that every class named in the stream is checked against
        // a fixed list before loading; anything else, including proxy classes, raises
        // InvalidClassException, which the read path catches as an IOException.
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                // java.lang.Number is listed because it is the serializable superclass of Integer,
                // Long and Float, so their class descriptors bring it along.
                String[] allowed = {
                    "java.util.HashMap", "java.util.HashSet", "java.lang.String",
                    "java.lang.Boolean", "java.lang.Integer", "java.lang.Long",
                    "java.lang.Float", "java.lang.Number"
                };
                if (!containsKey(allowed, desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unsupported class in backup");
                }
                return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces)
                    throws IOException, ClassNotFoundException {
                throw new InvalidClassException("Unsupported proxy class in backup");
            }
        };
    }

    // Key search
    public static boolean containsKey(String[] keyArray, String key) {
        // A null or empty key, or an empty array, returns false before scanning; otherwise
        // compareTo equal to zero means an exact, case-sensitive match.
        if (key == null || key.length() == 0 || keyArray.length == 0) {
            return false;
        }
        for (int i = 0; i < keyArray.length; ++i) {
            if (keyArray[i].compareTo(key) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the working preferences back into the widget's own file, reports the widget id with
     * RESULT_OK to the caller, sends the widget an update and closes; the back key ends up here
     * too.
     */
    public final void saveAndFinish() {
        // Save settings and exit
        if (widgetPrefs != null) {
            copyPreferences(defaultPrefs, widgetPrefs);
        }
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, resultValue);
        WidgetUtils.sendWidgetUpdate(this, widgetId, true);
        finish();
    }

    /**
     * Recursive walk: screens and categories recurse into their children, while leaves get the
     * click handler and a summary. Preferences are only ever disabled here, never re-enabled.
     */
    public final void updateEnabledState(Preference pref) {
        String key = pref.getKey();

        // Disable restricted items
        if ((containsKey(FULL_ONLY_EXEMPT_KEYS, key) && MainWidgetProvider.itemClickInitialized)
                || (containsKey(FULL_VERSION_KEYS, key) && !MainWidgetProvider.itemClickInitialized)) {
            pref.setEnabled(false);
        }

        // Disable buy item
        if (containsKey(BUY_KEYS, key) && MainWidgetProvider.itemClickInitialized) {
            pref.setEnabled(false);
        }

        // Disable install serial
        if (key != null && key.equals("installsn")) {
            // When the companion check passes, the installsn item is disabled and the method
            // returns early, so the item gets neither the click handler nor a summary.
            if (WidgetUtils.checkCompanionAppVersion(settingsActivity)) {
                pref.setEnabled(false);
                return;
            }
        }

        if (pref instanceof PreferenceScreen) {
            PreferenceScreen screen = (PreferenceScreen)pref;
            // A restricted nested screen gets the full-version summary; its children are still
            // visited and judged by their own keys.
            if (containsKey(FULL_VERSION_KEYS, key) && !MainWidgetProvider.itemClickInitialized)
                pref.setSummary(getResources().getString(R.string.onlyinfullversion));
            for (int i = 0; i < screen.getPreferenceCount(); i++) {
                updateEnabledState(screen.getPreference(i));
            }
        } else if (pref instanceof PreferenceCategory) {
            PreferenceCategory cat = (PreferenceCategory)pref;
            for (int i = 0; i < cat.getPreferenceCount(); i++) {
                updateEnabledState(cat.getPreference(i));
            }
        } else {
            // Set default click handler
            if (!(pref instanceof ColorPickerPreference))
                pref.setOnPreferenceClickListener(clickHandler);

            // Restricted leaves keep the full-version text instead of their value; updateSummary
            // runs only for unrestricted keys or when the flag is set.
            if (containsKey(FULL_VERSION_KEYS, key) && !MainWidgetProvider.itemClickInitialized)
                pref.setSummary(getResources().getString(R.string.onlyinfullversion));

            if (!containsKey(FULL_VERSION_KEYS, key) || MainWidgetProvider.itemClickInitialized) {
                // Update summary
                updateSummary(pref);
            }
        }
    }

    
    // Compose default summary
    public final void updateSummary(Preference pref) {
        if (pref == null) {
            return;
        }

        // Update dependency states
        String key = pref.getKey();

        // listtype defaults to 1 when unset: value 0 disables selectcontacts, value 1 disables
        // showunknownnumbers, and any other value leaves both enabled.
        if (key != null && key.equals("listtype")) {
            long listType = WidgetUtils.parsePreferenceNumber(defaultPrefs, "listtype", "1");
            getPreferenceScreen().findPreference("selectcontacts").setEnabled(listType != 0);
            getPreferenceScreen().findPreference("showunknownnumbers").setEnabled(listType != 1);
        }

        // Default summary is value
        String value = null;
        // A list shows the label of its selected entry; with no selection, the summary is left as
        // it was.
        if (pref instanceof ListPreference) {
            ListPreference listPref = (ListPreference)pref;
            CharSequence cs = listPref.getEntry();
            if (cs != null)
                value = cs.toString();
            if (value != null)
                pref.setSummary(value);
        }
        // An edit text runs through formatValue, so a null text sets an empty summary.
        if (pref instanceof EditTextPreference) {
            EditTextPreference editPref = (EditTextPreference)pref;
            value = editPref.getText();
            pref.setSummary(formatValue(this, pref.getKey(), value));
        }
        if (pref instanceof SeekBarPreference) {
            if (pref.getSharedPreferences() != null && pref.getKey() != null) {
                // -1 marks a key with no stored int; in that case the summary is left as it was.
                int setValue = pref.getSharedPreferences().getInt(pref.getKey(), -1);
                if (setValue != -1) {
                    value = Integer.toString(setValue);
                    pref.setSummary(formatValue(this, pref.getKey(), value));
                }
            }
        }
    }


    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
        int[] grantResults) {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Set default theme
        setTheme(WidgetUtils.isDarkTheme(this)
            ? R.style.MyThemeDark
            : R.style.MyThemeLight);
        // setTheme is called before super.onCreate so that the chosen theme applies when the
        // activity's views are built.
        super.onCreate(savedInstanceState);

        // Get the app widget ID from the intent
        widgetId = getIntent().getIntExtra(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID);

        // Ask all permissions at once
        String[] permissions = REQUIRED_PERMISSIONS;
        // From Android M on, one request covers all permissions as soon as any one is missing;
        // break keeps it to a single request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < permissions.length; ++i) {
                if (checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    CompatUtils.requestPreferencePermissions(this, permissions);
                    break;
                }
            }
        }

        // Load config
        renderer = new WidgetData(this, widgetId, false);
        renderer.load(this);

        settingsActivity = this;

        // Temporary storage
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Each widget id gets its own file; for INVALID_APPWIDGET_ID the same naming gives one
        // file for the screen built from R.xml.prefs.
        widgetPrefs = getSharedPreferences("WIDGETPREFS-" + widgetId, MODE_PRIVATE);

        // Mark widget preferences as owned
        boolean settingsOwn = widgetPrefs.getBoolean("OWN", false);
        // The OWN flag is written before the copy below, so the working copy always carries it
        // too.
        if (settingsOwn == false) {
            SharedPreferences.Editor editor = widgetPrefs.edit();
            editor.putBoolean("OWN", true);
            editor.commit();
        }
        // The working copy is cleared and filled with this widget's saved values, so values left
        // from another widget's session are removed.
        copyPreferences(widgetPrefs, defaultPrefs);

        // No widget id means the general screen from R.xml.prefs; a real id loads
        // R.xml.widgetprefs.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            addPreferencesFromResource(R.xml.prefs);
        } else {
            addPreferencesFromResource(R.xml.widgetprefs);
        }

        changeListener = new PreferenceChangeListener(settingsActivity);
        // Registered after the screens are added; onDestroy unregisters it.
        defaultPrefs.registerOnSharedPreferenceChangeListener(changeListener);
    }

    @Override
    public final void onDestroy() {
        if (changeListener != null && defaultPrefs != null) {
            defaultPrefs.unregisterOnSharedPreferenceChangeListener(changeListener);
        }
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed: returning true keeps the default back handling from running after
        // saveAndFinish.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back key saves settings and exits
                saveAndFinish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 returns from a sub-screen: when it brings data, the renderer is reloaded
        // and the widget file is copied into the working preferences again. Codes 15 and 16 are
        // backup write and read, handled only for RESULT_OK.
        if (requestCode != 1) {
            // Backup write or read
            if ((requestCode == 15 || requestCode == 16) && resultCode == RESULT_OK) {
                Uri returnUri = data.getData();
                if (requestCode == 15) {
                    // Write
                    if (returnUri != null) {
                        OutputStream stream = null;
                        ObjectOutputStream object = null;
                        String fileName = "RecentContactsWidgetBackup.bak";
                        // When no backup file can be found or created, stream stays null, and the
                        // throw below turns that into a silent return.
                        UriHolder uriHolderFile = WidgetUtils.findOrCreateBackupFile(this, returnUri);
                        if (uriHolderFile != null) {
                            try {
                                stream = getContentResolver().openOutputStream(uriHolderFile.uri);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        } else {
                            stream = null;
                            fileName = null;
                        }
                        try {
                            // Throwing here routes a missing stream to the catch, which returns
                            // before the toast.
                            if (stream == null) throw new FileNotFoundException("RecentContactsWidgetBackup.bak");
                            object = new ObjectOutputStream(stream);
                            SharedPreferences sharedPreferences =
                                PreferenceManager.getDefaultSharedPreferences(this);
                            Map<String,?> keys = sharedPreferences.getAll();
                            // The whole default preference map is written as one object; the read
                            // branch expects exactly that shape.
                            object.writeObject(keys);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        } finally {
                            // Closing the object stream after the flush also closes the underlying
                            // content stream.
                            if (object != null) {
                                try {
                                    object.flush();
                                    object.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Reached only after a successful write; fileName is the fixed backup name
                        // shown to the user.
                        Toast.makeText(this,
                            WidgetUtils.getStringSafe(this, R.string.saveto) + " " + fileName,
                            Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Read
                    int appWidgetId = renderer.widgetId;
                    if (returnUri != null) {
                        InputStream stream = null;
                        ObjectInputStream object = null;
                        String fileName = "RecentContactsWidgetBackup.bak";
                        boolean loaded = false;
                        // The same helper locates the backup file for reading as for writing.
                        UriHolder uriHolderFile = WidgetUtils.findOrCreateBackupFile(this, returnUri);
                        if (uriHolderFile != null) {
                            try {
                                stream = getContentResolver().openInputStream(uriHolderFile.uri);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                fileName = null;
                            }
                        } else {
                            stream = null;
                            fileName = null;
                        }
                        try {
                            if (stream == null) throw new FileNotFoundException("RecentContactsWidgetBackup.bak");
                            // Only the classes listed in openBackupStream may appear in the file;
                            // any other class fails the read with InvalidClassException.
                            object = openBackupStream(stream);
                            SharedPreferences sharedPreferences =
                                PreferenceManager.getDefaultSharedPreferences(this);
                            SharedPreferences.Editor edit = sharedPreferences.edit();
                            // The clear is only staged: if readObject throws, commit is never
                            // reached and the current preferences stay as they were.
                            edit.clear();
                            Map<String,?> entries = (Map<String, ?>)object.readObject();
                            // Values of the five preference types are restored; other values, such
                            // as sets, are skipped.
                            for (Map.Entry<String,?> entry : entries.entrySet()) {
                                Object v = entry.getValue();
                                String key = entry.getKey();
                                if (v instanceof Boolean)
                                    edit.putBoolean(key, (Boolean) v);
                                else if (v instanceof Float)
                                    edit.putFloat(key, (Float) v);
                                else if (v instanceof Integer)
                                    edit.putInt(key, (Integer) v);
                                else if (v instanceof Long)
                                    edit.putLong(key, (Long) v);
                                else if (v instanceof String)
                                    edit.putString(key, ((String)v));
                            }
                            edit.commit();
                            loaded = true;
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            // Without an object stream, for a file that is no backup, the
                            // content stream is closed itself.
                            if (object != null || stream != null) {
                                try {
                                    (object != null ? object : stream).close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // loaded is set only after commit, so a failed read shows no toast.
                        if (loaded) {
                            Toast.makeText(this,
                                WidgetUtils.getStringSafe(this, R.string.readedfrom)
                                    + " " + fileName, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // The update is sent whether or not the read succeeded, and also when no URI
                    // came back.
                    WidgetUtils.sendWidgetUpdate(this, appWidgetId, true);
                }
            }
        } else if (data != null) {
            // Sync renderer
            renderer.load(settingsActivity);

            // Reload widget preferences
            copyPreferences(widgetPrefs, defaultPrefs);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Default preferences refresh summary
        for (int i = 0; i < widgetKeys.length; i++ ) {
            String key = widgetKeys[i];
            // findPreference may return null for a key absent from the loaded screen;
            // updateSummary returns at once on null.
            updateSummary(findPreference(key));
        }

        // Assign callback
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++ ) {
            Preference pref = getPreferenceScreen().getPreference(i);
            getPreferenceScreen();
            // Only top-level items are passed here; updateEnabledState recurses into screens and
            // categories itself.
            updateEnabledState(pref);
        }
    }
}
