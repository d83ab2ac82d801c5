/*
 * Renders the preview activity for a widget id and reads pixels of its picture and the visibility
 * of its name, to check that the stored look settings reach the drawing. A widget with no stored
 * settings is drawn with the defaults. A widget with its own file is drawn with square corners, no
 * clipping, a fill colour, a grey filter and no names. The preview also closes on any touch, and
 * closes at once when started without a widget id.
 */
package com.meltara.recentcontactswidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    final Application app = RuntimeEnvironment.getApplication();

    Preview start(int widgetId) {
        // The id goes in a WIDGETID extra; widget 3 has no settings file, so it is drawn with the
        // defaults.
        return Robolectric.buildActivity(Preview.class, new Intent(app, Preview.class).putExtra("WIDGETID", widgetId)).setup().get();
    }

    @Test
    public void rendersStoredLook() {
        // Stored defaults: a circle clipped from the magenta avatar, with the app name under it.
        Preview preview = start(3);
        Bitmap image = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.image)).getDrawable()).getBitmap();
        int size = image.getWidth();
        // A clear corner, with opaque magenta at the top middle and the left middle, shows that
        // the picture is clipped to a circle.
        assertEquals(0, Color.alpha(image.getPixel(0, 0)));
        assertEquals(Color.MAGENTA, image.getPixel(size / 2, size / 8));
        assertEquals(Color.MAGENTA, image.getPixel(size / 16, size / 2));
        TextView text = preview.findViewById(R.id.widget_text);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals(app.getString(R.string.app_name), text.getText().toString());

        // Square corners, no clipping (the picture sits on the default colour), grey filter, no names.
        app.getSharedPreferences("WIDGETPREFS-4", Context.MODE_PRIVATE).edit().putInt("roundcorners", 0)
                .putBoolean("clipshape", false).putInt("defaultcolor", Color.GREEN).putString("filter", "1")
                .putBoolean("shownames", false).commit();
        // The sample points below reuse size from the first picture, so both previews must be the
        // same width.
        preview = start(4);
        image = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.image)).getDrawable()).getBitmap();
        // Without clipping, the corner and the edge show the default colour the picture sits on.
        assertEquals(Color.GREEN, image.getPixel(0, 0));
        assertEquals(Color.GREEN, image.getPixel(size / 16, size / 2));
        int centre = image.getPixel(size / 2, size / 8);
        assertEquals(255, Color.alpha(centre));
        // Equal red, green and blue channels are what the grey filter leaves.
        assertEquals(Color.red(centre), Color.green(centre));
        assertEquals(Color.red(centre), Color.blue(centre));
        assertEquals(View.GONE, preview.findViewById(R.id.widget_text).getVisibility());
    }

    @Test
    public void touchClosesAndNoWidgetIdClosesAtOnce() {
        Preview preview = start(3);
        assertFalse(preview.isFinishing());
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(preview.isFinishing());

        // With no WIDGETID extra the activity finishes during create.
        assertTrue(Robolectric.buildActivity(Preview.class).create().get().isFinishing());
    }
}
