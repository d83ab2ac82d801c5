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
     * Default hex editor text colors, restored whenever a valid color is shown.
     */
    public ColorStateList textColor;
    public ColorPickerView colorPicker;
    public EditText hexEditor;
    public ColorPickerPanelView newColorPanel;
    public ColorPickerPanelView oldColorPanel;
    public ColorPickerPreference preference;
    public boolean alphaVisible;

    public ColorPickerDialog(Context context) {
        super(context);
    }

    /**
     * The limit counts the '#': 9 characters for #AARRGGBB when the alpha slider is visible, 7 for
     * #RRGGBB otherwise.
     */
    public final void limitHexLength() {
        if (this.colorPicker.getAlphaSliderVisible()) {
            this.hexEditor.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        } else {
            this.hexEditor.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
        }
    }

    /**
     * Writes the color as upper-case hex with a leading '#' and two digits per channel. Alpha is
     * included only when the alpha slider is visible, which matches limitHexLength. For example,
     * 0x80FF0A05 gives #80FF0A05 with alpha and #FF0A05 without.
     */
    public final void setColorText(int i2) {
        StringBuilder sb;
        if (this.colorPicker.getAlphaSliderVisible()) {
            EditText editText = this.hexEditor;
            int hexMode = ColorPickerPreference.hexMode;
            StringBuilder sb2 = new StringBuilder("#");
            String hexString = Integer.toHexString(Color.alpha(i2));
            String hexString2 = Integer.toHexString(Color.red(i2));
            String hexString3 = Integer.toHexString(Color.green(i2));
            String hexString4 = Integer.toHexString(Color.blue(i2));
            // Integer.toHexString drops leading zeros, so each channel below 16 is padded: 5
            // becomes "05", not "5".
            if (hexString.length() == 1) {
                hexString = "0".concat(hexString);
            }
            sb2.append(hexString);
            if (hexString2.length() == 1) {
                hexString2 = "0".concat(hexString2);
            }
            sb2.append(hexString2);
            if (hexString3.length() == 1) {
                hexString3 = "0".concat(hexString3);
            }
            sb2.append(hexString3);
            if (hexString4.length() == 1) {
                hexString4 = "0".concat(hexString4);
            }
            sb2.append(hexString4);
            editText.setText(sb2.toString().toUpperCase(Locale.getDefault()));
        } else {
            EditText editText2 = this.hexEditor;
            int hexMode = ColorPickerPreference.hexMode;
            StringBuilder sb3 = new StringBuilder("#");
            String hexString5 = Integer.toHexString(Color.red(i2));
            String hexString6 = Integer.toHexString(Color.green(i2));
            String hexString7 = Integer.toHexString(Color.blue(i2));
            if (hexString5.length() == 1) {
                hexString5 = "0".concat(hexString5);
            }
            sb3.append(hexString5);
            if (hexString6.length() == 1) {
                hexString6 = "0".concat(hexString6);
            }
            sb3.append(hexString6);
            if (hexString7.length() == 1) {
                sb = new StringBuilder("0");
                sb.append(hexString7);
            } else {
                sb = new StringBuilder(hexString7);
            }
            sb3.append(sb.toString());
            editText2.setText(sb3.toString().toUpperCase(Locale.getDefault()));
        }
        // Clears any red error color left by HexColorEditorListener.
        this.hexEditor.setTextColor(this.textColor);
    }

    /** The new panel and the hex text follow the picker. */
    public final void onColorChanged(int color) {
        this.newColorPanel.setColor(color);
        setColorText(color);
    }

    /**
     * Only the new-color panel reports a pick, and only when a preference is attached. Any other
     * click just dismisses.
     */
    public final void onClick(View view) {
        if (view.getId() == R.id.new_color_panel) {
            ColorPickerPreference colorPickerPreference = this.preference;
            if (colorPickerPreference != null) {
                colorPickerPreference.onColorPicked(this.newColorPanel.getColor());
            }
        }
        dismiss();
    }

    /**
     * The keys must match onSaveInstanceState. The new color goes back through the picker rather
     * than straight into its panel.
     */
    public final void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        this.oldColorPanel.setColor(bundle.getInt("old_color"));
        this.colorPicker.setColor(bundle.getInt("new_color"), true);
    }

    /**
     * Both colors are saved under the keys read back by onRestoreInstanceState.
     */
    public final Bundle onSaveInstanceState() {
        Bundle onSaveInstanceState = super.onSaveInstanceState();
        onSaveInstanceState.putInt("old_color", this.oldColorPanel.getColor());
        onSaveInstanceState.putInt("new_color", this.newColorPanel.getColor());
        return onSaveInstanceState;
    }
}
