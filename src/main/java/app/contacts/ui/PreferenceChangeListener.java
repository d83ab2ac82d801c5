/*
 * Keeps preference summaries current: on each shared-preference change, the Preference with that
 * key is looked up on the settings screen and its summary is refreshed.
 */
package app.contacts.ui;

import android.content.SharedPreferences;
import android.preference.Preference;

import com.meltara.recentcontactswidget.Preferences;

public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final Preferences preferences;

    public PreferenceChangeListener(Preferences prefs) {
        this.preferences = prefs;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Preferences prefs = this.preferences;
        // findPreference returns null for a key that is not on the screen, and that null is passed
        // to updateSummary.
        Preference pref = prefs.findPreference(key);
        prefs.updateSummary(pref);
    }
}
