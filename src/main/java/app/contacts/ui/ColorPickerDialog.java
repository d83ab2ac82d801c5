/*
 * Dialog that edits a color while the old-color panel keeps the starting one for comparison. The
 * picker view reports changes, which update the new-color panel and the hex field. Tapping the new
 * panel hands the chosen color to the owning preference. The hex field's format and length depend
 * on whether the picker shows an alpha slider, and both colors survive a state restore through the
 * saved bundle.
 */
package app.contacts.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.meltara.recentcontactswidget.ColorPickerPanelView;
import com.meltara.recentcontactswidget.ColorPickerPreference;
import com.meltara.recentcontactswidget.ColorPickerView;
import com.meltara.recentcontactswidget.R;

import java.util.Locale;

/** Color picker dialog with old and new color panels and a hex editor. */
public final class ColorPickerDialog extends Dialog implements ColorPickerListener, View.OnClickListener {
    /**
     * Normal text color of the hex field, put back whenever text is written after an error turned
     * it red.
     */
    public ColorStateList textColor;
    public ColorPickerView colorPicker;
    public EditText hexEditor;
    public ColorPickerPanelView newColorPanel;
    public ColorPickerPanelView oldColorPanel;
    /**
     * Receives the picked color; when null, tapping the panel just closes the dialog.
     */
    public ColorPickerPreference preference;
    public boolean alphaVisible;

    public ColorPickerDialog(Context context) {
        super(context);
    }

    public final void limitHexLength() {
        // Nine characters fit "#AARRGGBB" and seven fit "#RRGGBB".
        if (this.colorPicker.getAlphaSliderVisible()) {
            this.hexEditor.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        } else {
            this.hexEditor.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
        }
    }

    public final void setColorText(int color) {
        StringBuilder sb;
        // Each channel is padded to two hex digits, so 0xFF0A0B0C shows as "#FF0A0B0C" with the
        // alpha slider and "#0A0B0C" without it.
        if (this.colorPicker.getAlphaSliderVisible()) {
            StringBuilder text = new StringBuilder("#");
            String alpha = Integer.toHexString(Color.alpha(color));
            String red = Integer.toHexString(Color.red(color));
            String green = Integer.toHexString(Color.green(color));
            String blue = Integer.toHexString(Color.blue(color));
            if (alpha.length() == 1) {
                alpha = "0".concat(alpha);
            }
            text.append(alpha);
            if (red.length() == 1) {
                red = "0".concat(red);
            }
            text.append(red);
            if (green.length() == 1) {
                green = "0".concat(green);
            }
            text.append(green);
            if (blue.length() == 1) {
                blue = "0".concat(blue);
            }
            text.append(blue);
            // Integer.toHexString prints lowercase digits, so "ff" becomes "FF" here.
            this.hexEditor.setText(text.toString().toUpperCase(Locale.getDefault()));
        } else {
            StringBuilder text = new StringBuilder("#");
            String red = Integer.toHexString(Color.red(color));
            String green = Integer.toHexString(Color.green(color));
            String blue = Integer.toHexString(Color.blue(color));
            if (red.length() == 1) {
                red = "0".concat(red);
            }
            text.append(red);
            if (green.length() == 1) {
                green = "0".concat(green);
            }
            text.append(green);
            if (blue.length() == 1) {
                sb = new StringBuilder("0");
                sb.append(blue);
            } else {
                sb = new StringBuilder(blue);
            }
            text.append(sb.toString());
            this.hexEditor.setText(text.toString().toUpperCase(Locale.getDefault()));
        }
        this.hexEditor.setTextColor(this.textColor);
    }

    /** The new panel and the hex text follow the picker. */
    public final void onColorChanged(int color) {
        this.newColorPanel.setColor(color);
        setColorText(color);
    }

    public final void onClick(View view) {
        // Every click dismisses, but only the new-color panel reports a color, so other clicks
        // close without a result.
        if (view.getId() == R.id.new_color_panel) {
            ColorPickerPreference colorPickerPreference = this.preference;
            if (colorPickerPreference != null) {
                colorPickerPreference.onColorPicked(this.newColorPanel.getColor());
            }
        }
        dismiss();
    }

    public final void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Keys must match those written in onSaveInstanceState, and the panels and picker must
        // already exist when this runs.
        this.oldColorPanel.setColor(bundle.getInt("old_color"));
        this.colorPicker.setColor(bundle.getInt("new_color"), true);
    }

    public final Bundle onSaveInstanceState() {
        Bundle onSaveInstanceState = super.onSaveInstanceState();
        // Both colors are stored so a restored dialog shows the same comparison.
        onSaveInstanceState.putInt("old_color", this.oldColorPanel.getColor());
        onSaveInstanceState.putInt("new_color", this.newColorPanel.getColor());
        return onSaveInstanceState;
    }
}
