/*
 * Wraps single framework calls for other code. These cover StaticLayout.Builder setup (obtain, end
 * ellipsis, max lines, centered alignment, no include-pad), setting a media URI on a description
 * builder, getting the AppWidgetManager, and runtime permission requests from the main or
 * preferences screen.
 */
package app.contacts.ui;

import android.appwidget.AppWidgetManager;
import android.media.MediaDescription;
import android.net.Uri;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.meltara.recentcontactswidget.MainActivity;
import com.meltara.recentcontactswidget.Preferences;

public abstract class CompatUtils {

    public static StaticLayout.Builder obtainLayoutBuilder(String text,
            int end, TextPaint paint, int width) {
        // The text is laid out from index 0 up to end; width is the line width in pixels.
        return StaticLayout.Builder.obtain(text, 0, end, paint, width);
    }

    /**
     * Returns Object, so callers must cast the result to AppWidgetManager.
     */
    public static Object getAppWidgetManager(MainActivity mainActivity) {
        return mainActivity.getSystemService(AppWidgetManager.class);
    }

    public static void applyMediaUri(MediaDescription.Builder builder, Uri uri) {
        builder.setMediaUri(uri);
    }

    public static void applyEllipsizeEnd(StaticLayout.Builder builder) {
        builder.setEllipsize(TextUtils.TruncateAt.END);
    }

    public static void applyMaxLines(StaticLayout.Builder builder, int maxLines) {
        builder.setMaxLines(maxLines);
    }

    /**
     * Request code 1 is the code the activity's permission result callback receives.
     */
    public static void requestActivityPermissions(MainActivity mainActivity, String[] permissions) {
        mainActivity.requestPermissions(permissions, 1);
    }

    /**
     * Uses the same request code 1 as the activity variant.
     */
    public static void requestPreferencePermissions(Preferences preferences, String[] permissions) {
        preferences.requestPermissions(permissions, 1);
    }

    public static void applyCenterAlignment(StaticLayout.Builder builder) {
        builder.setAlignment(Layout.Alignment.ALIGN_CENTER);
    }

    public static void disableIncludePad(StaticLayout.Builder builder) {
        // Turning off include-pad leaves out the extra room above and below lines for tall glyphs.
        builder.setIncludePad(false);
    }

}
