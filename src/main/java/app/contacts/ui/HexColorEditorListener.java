/*
 * Reads the hex field of its ColorPickerDialog and hides the keyboard. It then either moves the
 * picker to the parsed color or marks the text red.
 */
package app.contacts.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/** Applies the typed hex color when the editor's Done action is pressed. */
public final class HexColorEditorListener implements TextView.OnEditorActionListener {
    public final ColorPickerDialog dialog;

    public HexColorEditorListener(ColorPickerDialog dialog) {
        this.dialog = dialog;
    }

    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Returning false leaves every other action to default handling.
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        ((InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(textView.getWindowToken(), 0);
        ColorPickerDialog colorPickerDialog = this.dialog;
        String text = colorPickerDialog.hexEditor.getText().toString();
        if (text.length() > 5 || text.length() < 10) {
            try {
                // A missing "#" is added, so "ff0000" parses as "#ff0000"; Color.parseColor
                // accepts "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException otherwise.
                int color = Color.parseColor(text.startsWith("#") ? text : "#" + text);
                colorPickerDialog.colorPicker.setColor(color, true);
                // Valid input restores the field's normal color, clearing an earlier red.
                colorPickerDialog.hexEditor.setTextColor(colorPickerDialog.textColor);
            } catch (IllegalArgumentException e) {
                colorPickerDialog.hexEditor.setTextColor(Color.RED);
            }
        } else {
            colorPickerDialog.hexEditor.setTextColor(Color.RED);
        }
        // Once past the action check, Done is always consumed.
        return true;
    }
}
