/*
 * Shows a full-screen preview of one widget tile. It loads the widget's settings into a WidgetData
 * and draws the app name as a letter bitmap. It then passes the bitmap through the color filter,
 * shape, border, label, perspective and transparency steps, in that order, before showing it with
 * an optional name text. Any touch closes the window.
 */
package com.meltara.recentcontactswidget;

import app.contacts.ui.WidgetUtils;
import app.contacts.ui.WidgetData;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class Preview
    extends Activity {

    public WidgetData renderer;
    public View mainLayout;

    /**
     * finish is called before the event is dispatched, so any touch, even one on the image, closes
     * the preview.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Tap anywhere to close window
        finish();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Set default theme
        setTheme(WidgetUtils.isDarkTheme(this) ? R.style.PopupWindowDark : R.style.PopupWindow);
        super.onCreate(savedInstanceState);

        // Get the app widget ID from the intent
        Intent intent = getIntent();
        // -1 marks a missing WIDGETID extra; without an id there is nothing to render, so the
        // activity closes.
        int widgetId = intent.getIntExtra("WIDGETID", -1);
        if (widgetId == -1) {
            finish();
            return;
        }

        // Load config
        renderer = new WidgetData(this, widgetId, true);

        // Set preview image
        String widgetLabel = WidgetUtils.getStringSafe(this, R.string.app_name);
        // Draw label for widget
        int backgroundColor = renderer.defaultColor;
        Bitmap previewContent = renderer.createLetterBitmap(Color.MAGENTA, widgetLabel,
            renderer.imageSize);

        // Set frame color and background color
        renderer.currentColor = backgroundColor;

        // Apply color filters
        if (!(renderer.highlightStarred && renderer.showStar)) {
            // The filter step is skipped when both highlightStarred and showStar are set; modes
            // other than 1, 2 and 3 leave the bitmap unfiltered.
            switch (renderer.filterMode) {
                case 1:
                    previewContent = WidgetUtils.applyColorFilter(previewContent,
                        null, Color.TRANSPARENT);
                    break;
                case 2:
                    previewContent = WidgetUtils.applyColorFilter(previewContent,
                        null, Color.MAGENTA);
                    break;
                case 3:
                    previewContent = WidgetUtils.applyColorFilter(previewContent,
                        WidgetUtils.grayscaleMatrix, Color.TRANSPARENT);
                    break;
            }
        }
        // Set background image
        previewContent = renderer.applyShape(previewContent,
            renderer.shape, renderer.clipShape);

        // Apply border
        if (renderer.border) {
            // Make border
            int borderColor = renderer.currentColor;

            // Auto color keeps the alpha of currentColor and takes the RGB from the image's
            // average color: 0x80FFFFFF with an average of 0xFF336699 gives 0x80336699.
            if (renderer.autoBorderColor) {
                // Auto select border color
                borderColor = (borderColor & 0xFF000000)
                    | (WidgetUtils.getAverageColor(previewContent) & 0x00FFFFFF);
            }

            previewContent = WidgetUtils.makeRoundImage(previewContent,
                renderer.borderType, borderColor, renderer.borderWidth);
        }

        // Label
        renderer.drawLabel(previewContent, widgetLabel);

        // Rotation
        switch (renderer.perspective) {
            // Case 1 tilts by 15 on the first angle and case 2 by 10 on the second; the last
            // argument is true when a border or a clip shape is present.
            case 1:
                previewContent = WidgetUtils.rotate3dBitmap(previewContent,
                    15, 0, renderer.border | renderer.clipShape);
                break;
            case 2:
                previewContent = WidgetUtils.rotate3dBitmap(previewContent,
                    0, 10, renderer.border | renderer.clipShape);
                break;
        }

        // Transparency user preference
        int alpha = renderer.transparency;
        // transparency is a see-through percentage: 25 gives round(0.75 * 255) = 191 as alpha, and
        // 0 skips the step.
        if (alpha > 0 && previewContent != null) {
            previewContent = WidgetUtils.setBitmapAlpha(previewContent,
                    Math.round((1.0f - alpha / 100.0f) * 255.0f));
        }

        setContentView(R.layout.window_preview);
        // Done
        mainLayout = findViewById(R.id.mainlayout);
        ImageView image = findViewById(R.id.image);
        image.setImageBitmap(previewContent);

        // Text
        if (renderer.showNames && renderer.namesEnabled) {
            TextView textView = findViewById(R.id.widget_text);
            WidgetUtils.setTextOrHide(mainLayout, R.id.widget_text, widgetLabel);
            // Text option
            int argb = renderer.textBackgroundColor;
            // When colored backgrounds are on and MainWidgetProvider.smartNotifyMissing is false,
            // the alpha of textBackgroundColor is kept and the RGB is forced to 0xFF00FF:
            // 0xCC123456 becomes 0xCCFF00FF.
            if (renderer.colorTextBackground && !MainWidgetProvider.smartNotifyMissing)
                textView.setBackgroundColor((argb & 0xFF000000) | 0x00FF00FF);
            else
                textView.setBackgroundColor(argb);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, renderer.textSize);
            textView.setTextColor(renderer.textColor);
        } else {
            WidgetUtils.setViewVisibility(mainLayout, R.id.widget_text, View.GONE);
        }
    }
}
