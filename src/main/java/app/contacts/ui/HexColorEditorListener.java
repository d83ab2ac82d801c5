package app.contacts.ui;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.meltara.recentcontactswidget.ColorPickerPreference;

/** Applies the typed hex color when the editor's Done action is pressed. */
public final class HexColorEditorListener implements TextView.OnEditorActionListener {
    public final ColorPickerDialog dialog;

    public HexColorEditorListener(ColorPickerDialog dialog) {
        this.dialog = dialog;
    }

    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // 6 is EditorInfo.IME_ACTION_DONE. Returning false leaves every other action to default
        // handling.
        if (actionId != 6) {
            return false;
        }
        ((InputMethodManager) textView.getContext().getSystemService("input_method")).hideSoftInputFromWindow(textView.getWindowToken(), 0);
        ColorPickerDialog colorPickerDialog = this.dialog;
        String obj = colorPickerDialog.hexEditor.getText().toString();
        if (obj.length() > 5 || obj.length() < 10) {
            try {
                int hexMode = ColorPickerPreference.hexMode;
                // Color.parseColor needs a leading '#', so one is added when missing. Text it
                // cannot parse throws IllegalArgumentException.
                int parseColor = Color.parseColor(obj.toString().startsWith("#") ? obj.toString() : "#" + obj.toString());
                colorPickerDialog.colorPicker.setColor(parseColor, true);
                // Restores the normal text color in case an earlier failed parse turned it red.
                colorPickerDialog.hexEditor.setTextColor(colorPickerDialog.textColor);
            } catch (IllegalArgumentException e) {
                // Red marks unparseable input, and the picker keeps its previous color.
                colorPickerDialog.hexEditor.setTextColor(Color.RED);
            }
        } else {
            colorPickerDialog.hexEditor.setTextColor(Color.RED);
        }
        return true;
    }
}
