/*
 * A single callback through which a colour picker hands each new ARGB colour to its owner.
 */
package app.contacts.ui;

/** Told by ColorPickerView whenever its colour changes. */
public interface ColorPickerListener {
    void onColorChanged(int color);
}
