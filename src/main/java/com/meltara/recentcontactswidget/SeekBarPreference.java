/*
 * Dialog preference holding one int chosen with a seek bar whose progress runs from 0 to max minus
 * min; the value is shown and persisted as progress plus min. The constructor reads the message,
 * unit, default, min, max and an unlimited flag from XML attributes. onCreateDialogView builds the
 * message, value text and bar, and onBindDialogView sets the bar. showDialog routes the positive
 * button to onClick, which persists the value and dismisses the dialog.
 */
package com.meltara.recentcontactswidget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

//
// Similar to the stock SeekbarPreference but allows a min value to be set
//
public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    public SeekBar seekBar;
    public TextView valueView;
    public TextView messageView;

    public final String dialogMessage;

    public final String unitText;
    public int currentValue = 0;
    public final int defaultValue;
    public final int minValue;
    public final boolean nullIsUnlimited;
    public final int range;
    public final Context context;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // Message and unit text may be given as a string resource id or as a literal; a zero
        // resource value falls back to the literal attribute, which may be null.
        int idNum = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "dialogMessage", 0);
        if (idNum == 0) {
            dialogMessage = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "dialogMessage");
        } else {
            dialogMessage = context.getString(idNum);
        }

        // The min and nullisunlimited attributes come from the app namespace; the others come from
        // the android namespace.
        nullIsUnlimited = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "nullisunlimited", false);

        idNum = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
        if (idNum == 0) {
            unitText = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
        } else {
            unitText = context.getString(idNum);
        }

        defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 0);
        minValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "min", 0);
        int maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
        // range is the bar's maximum progress: min 10 and max 60 give range 50, so progress 0 to
        // 50 stands for 10 to 60.
        range = maxValue - minValue;
    }

    @Override
    public final void onBindDialogView(View v) {
        super.onBindDialogView(v);

        seekBar.setMax(range);
        seekBar.setProgress(currentValue - minValue);
        // An unchanged progress calls no listener, so the value text is set here too.
        onProgressChanged(seekBar, seekBar.getProgress(), false);
    }

    @Override
    public final void onClick(View dialog) {

        // The persisted value is the absolute value, progress plus minValue. A change listener
        // that refuses it keeps the old value.
        if (shouldPersist() && callChangeListener(seekBar.getProgress() + minValue)) {
            currentValue = seekBar.getProgress() + minValue;
            persistInt(seekBar.getProgress() + minValue);
        }

        // The dialog is dismissed by hand because showDialog replaced the positive button's
        // listener, which would otherwise close it.
        AlertDialog dialog1 = (AlertDialog)getDialog();
        if (dialog1 != null)
            dialog1.dismiss();
    }

    @Override
    public final View onCreateDialogView() {
        LinearLayout.LayoutParams params;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(6, 6, 6, 6);

        if (dialogMessage != null) {
            messageView = new TextView(context);
            messageView.setPadding(30, 10, 30, 10);
            messageView.setText(dialogMessage);
            layout.addView(messageView);
        }

        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER_HORIZONTAL);
        valueView.setTextSize(32);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(valueView, params);

        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);

        layout.addView(seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The persisted value, or defaultValue when none is stored, is raised to minValue if it is
        // lower.
        if (shouldPersist()) {
            currentValue = getPersistedInt(defaultValue);
        }

        if (currentValue < minValue) {
            currentValue = minValue;
        }

        seekBar.setMax(range);
        seekBar.setProgress(currentValue);
        return layout;
    }

    @Override
    public final void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
        String text = String.valueOf(value + minValue);
        // With nullisunlimited, progress 0 shows the withoutlimits text instead of the number;
        // otherwise min 10, progress 5 and unit dp show 15 dp.
        if (nullIsUnlimited && value == 0) {
            String unlimited = context.getResources().getString(R.string.withoutlimits);
            valueView.setText(unlimited);
        } else {
            if (unitText != null)
                text = text.concat(" ".concat(unitText));
            valueView.setText(text);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seek) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seek) {
    }

    @Override
    public final void onSetInitialValue(boolean restore, Object defaultValue) {
        super.onSetInitialValue(restore, defaultValue);
        if (restore) {
            // On restore, the persisted int, or defaultValue when none is stored, is turned into
            // an offset from minValue; without persistence it is 0.
            currentValue = shouldPersist() ? getPersistedInt(this.defaultValue) - minValue : 0;
        } else {
            currentValue = (Integer)defaultValue - minValue;
        }
    }

    @Override
    public final void showDialog(Bundle state) {
        super.showDialog(state);
        // The positive button's listener is replaced after super.showDialog creates the dialog, so
        // onClick, not the default handler, runs when the button is pressed.
        Button positiveButton = ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(this);
    }
}
