/*
 * Keeps an ARGB colour as a persisted int and edits it in a ColorPickerDialog that showDialog
 * builds and wires to this preference. The dialog reports back through onColorPicked, which stores
 * the colour and notifies listeners. When the screen is saved with the dialog open, the dialog's
 * Bundle travels inside a PreferenceBundleState, and onRestoreInstanceState rebuilds the dialog
 * from it.
 */
package com.meltara.recentcontactswidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.widget.EditText;

import app.contacts.ui.ColorPickerDialog;
import app.contacts.ui.HexColorEditorListener;
import app.contacts.ui.PreferenceBundleState;

/**
 * A preference storing an int colour (ARGB). A click opens a ColorPickerDialog; tapping its new
 * colour panel stores the colour. An open dialog is kept across a restart of the screen.
 */
public class ColorPickerPreference extends Preference {
    public int color = Color.BLACK;
    public ColorPickerDialog dialog;

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The XML default is text such as "#AARRGGBB". */
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Color.parseColor throws IllegalArgumentException for text it does not recognise; the
        // boxed int it returns feeds onSetInitialValue.
        return Color.parseColor(a.getString(index));
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            // Keeps the current colour when nothing has been persisted yet.
            color = getPersistedInt(color);
        } else {
            // The default is stored at once, so later getPersistedInt calls find it.
            color = (Integer) defaultValue;
            persistInt(color);
        }
    }

    @Override
    protected void onClick() {
        showDialog(null);
    }

    /** Builds and shows the dialog; a saved dialog state, when given, is put back first. */
    public final void showDialog(Bundle state) {
        // A fresh dialog is built on every call; the dialog field is replaced, not reused.
        ColorPickerDialog d = new ColorPickerDialog(getContext());
        d.setTitle(getTitle());
        d.setContentView(R.layout.dialog_color_picker);
        d.colorPicker = (ColorPickerView) d.findViewById(R.id.color_picker_view);
        d.oldColorPanel = (ColorPickerPanelView) d.findViewById(R.id.old_color_panel);
        d.newColorPanel = (ColorPickerPanelView) d.findViewById(R.id.new_color_panel);
        d.hexEditor = (EditText) d.findViewById(R.id.hex_val);
        d.hexEditor.setOnEditorActionListener(new HexColorEditorListener(d));
        d.textColor = d.hexEditor.getTextColors();
        d.preference = this;
        d.colorPicker.setOnColorChangedListener(d);
        d.colorPicker.setAlphaSliderVisible(true);
        d.alphaVisible = true;
        d.limitHexLength();
        d.oldColorPanel.setOnClickListener(d);
        d.newColorPanel.setOnClickListener(d);
        // The old-colour panel and the picker both start from the stored value.
        int value = getPersistedInt(color);
        d.oldColorPanel.setColor(value);
        // Passing callback true makes the picker tell the dialog, its listener, about the starting
        // colour.
        d.colorPicker.setColor(value, true);
        dialog = d;
        // Saved state is applied after the starting colour, so it takes precedence over the stored
        // value.
        if (state != null) {
            d.onRestoreInstanceState(state);
        }
        d.show();
    }

    /** Stores the colour picked in the dialog. */
    public final void onColorPicked(int color) {
        this.color = color;
        // The value is already persisted when callChangeListener runs, and notifyChanged then
        // redraws the preference's own view.
        persistInt(color);
        callChangeListener(color);
        notifyChanged();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Only an open dialog is saved; otherwise the plain preference state is returned.
        if (dialog == null || !dialog.isShowing()) {
            return superState;
        }
        PreferenceBundleState state = new PreferenceBundleState(superState);
        state.bundle = dialog.onSaveInstanceState();
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof PreferenceBundleState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        PreferenceBundleState saved = (PreferenceBundleState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        // A PreferenceBundleState exists only when a dialog was open, so the dialog is reopened
        // with its saved bundle.
        showDialog(saved.bundle);
    }
}
